package garvoro.ui.panel;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * One log of the details view: read-only lines in a monospaced font.
 */
public class LogView extends JTextArea {

	public LogView(int fontSize) {
		setEditable(false);
		setFont(new Font("monospaced", Font.PLAIN, fontSize));
	}

	public void clear() {
		setText("");
	}

	/** Appends the line and scrolls to it. */
	public void addLine(String line) {
		append(line + "\n");
		setCaretPosition(getDocument().getLength());
	}
}
