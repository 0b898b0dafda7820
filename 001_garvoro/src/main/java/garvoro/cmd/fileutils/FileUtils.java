package garvoro.cmd.fileutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * Reading and writing of the files in the working folder (props/..., configs/...).
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Loads a properties file. A missing file raises FileNotFoundException.
     *
     * @param forUpdate true where the caller writes the file back; the file is read the same way
     */
    public static Properties loadPopertiesFromFile(String path, boolean forUpdate) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(path);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }

    /**
     * Stores the properties, every value written as its text.
     */
    public static void storePropertiesToFile(Properties props, String path) throws GarvoRoException {
        Properties texts = new Properties();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            texts.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                texts.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException ioe) {
            throw new GarvoRoException(ioe.getMessage());
        }
    }

    /**
     * Writes the document as indented UTF-8 XML.
     */
    public static void saveDocToXmlFile(Document doc, String path) throws GarvoRoException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(new File(path)));
        } catch (TransformerException te) {
            throw new GarvoRoException(te.getMessage());
        }
    }
}
