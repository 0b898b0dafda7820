/*
 * Declares what a SQL text editor offers the rest of the UI: inserting and reading text,
 * searching, removing highlights, and running or explaining the query.
 */
package garvoro.ui.sqlarea;

import garvoro.ui.frame.MainJFrame;

public interface ISqlJTextArea  {
	
	MainJFrame getParentFrame(); 
	
	void insertToCurrentPosition(String sql);
	
	void insertToEnd(String sql);
	
	void setText(String text);
	
	void hAll(String text);
	
	void processSearch(String text);

	void next(String text);

	void prev(String text);
	
	void executeQuery();
	
	void explainQuery();
	
	void appendNewLine();
	
	void removeHighlights();
	
	String getText();

	String getSelectedText2();
}
