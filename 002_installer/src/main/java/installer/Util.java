/*
 * Holds shared string constants and helpers that read text resources from the classpath line by
 * line. readLinesFromFile returns the trimmed non-empty lines as a list, which PathPanel's task
 * uses as its file lists. readLinesFromFileToTextArea appends the same lines to a text area, each
 * followed by a newline. Both wrap read errors in UserException.
 */
package installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

/**
 * <p>Utility class with only static methods. This class can't be initialised.</p>
 * 
 *
 */
public class Util {

   public static final String BLANK = "";
   public static final String SPACE = " ";
   public static final String COLON = ":";
   public static final String SEMICOLON = ";";
   public static final String COMMA = ",";
   public static final String DOT = ".";
   public static final String QUOTE = "'";
   public static final String BACKTICK = "`";
   public static final String UNDERSCORE = "_";
   public static final String DOUBLE_QUOTE = "\"";
   public static final String PERCENT = "%";
   public static final String ASTERISK = "*";
   public static final String HASH_MARK = "#";
   /**
    * Prefix that marks directory entries in the install lists.
    */
   public static final String AT = "@";
   public static final String START_PARENTHESIS = "(";
   public static final String END_PARENTHESIS = ")";
   public static final String START_BRACKET = "[";
   public static final String END_BRACKET = "]";
   public static final String PIPE = "|";
   public static final String TABULATOR = "\t";
   /**
    * Line terminator used when appending to text areas, whatever the platform separator is.
    */
   public static final String NEW_LINE = "\n";
   
   public static final String TRUE = "true";
   public static final String FALSE = "false";
   
   public static final String KEY_ENTER = "ENTER";
   
   public static final String DEFAULT_FONT = "Default";
   
   public static final String PATH = "path";
   public static final String SEPARATOR = "separator";
   public static final String TITLE = "title";
   
   public static final String HOW_MANY_LIMIT = "1000";
//Constants ----------------------------------------------------------------------------------------------------------

   /**
    * <p>Constructor.</p>
    * <p>Its private, because this class is only for static methods.</p>
    */
   private Util() {}
   
   /**
    * <p>Prints out a message to standard output.</p>
    * @param message String - message to be logged
    */
   public static void logMsgOut(String message) {
   
   	System.out.println(message);
   }
   
 	public static void readLinesFromFileToTextArea(String fileName, JTextArea textArea) throws UserException {	

 		BufferedReader in = null;
	    // Looked up through the class loader, so fileName is relative to the classpath root and
	    // has no leading slash.
	    InputStream is = Util.class.getClassLoader().getResourceAsStream(fileName);
	    
	   	try {
			in = new BufferedReader(new InputStreamReader(is));
			String line;
			
			while ((line = in.readLine()) != null) {

				if (line != null && line.length()>0) { 
					// Lines are trimmed, so indentation in the resource does not reach the text
					// area.
					textArea.append(line.trim());
					textArea.append(Util.NEW_LINE);
				}
			}
		} catch (IOException e) {
			// The IOException's text becomes the UserException message.
			throw new UserException(e.toString());
		} finally {
		
			if (in != null) {

				try {
					// An error while closing is ignored once the lines have been read.
					in.close();
				} catch (IOException e) {
				}
			}
		}
 	}
 	
 	public static List<String> readLinesFromFile(String fileName) throws UserException {	

	    InputStream is = Util.class.getClassLoader().getResourceAsStream(fileName);
 		BufferedReader in = null;
	    List<String> files = null;

	   	try {
			
			in = new BufferedReader(new InputStreamReader(is));
			// Lines are added in file order.
			files = new ArrayList<String>();
			String line;
			
			while ((line = in.readLine()) != null) {

				// Length is tested before trimming, so a line of only spaces is kept as an empty
				// entry; e.g. " " becomes "".
				if (line != null && line.length()>0) { 
					files.add(line.trim());
				}
			}
		} catch (IOException e) {
			throw new UserException(e.toString());
		} finally {
			
			try {
				// Close errors are ignored and the lines read so far are still returned.
				in.close();
			} catch (IOException e) {
			}
		}
		
		return files;
 	}
}
