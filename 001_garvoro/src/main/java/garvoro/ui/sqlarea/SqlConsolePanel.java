/*
 * Puts a SQL text area in a vertically scrolling pane below a console toolbar, and exposes the
 * text area, toolbar and frame through getters.
 */
package garvoro.ui.sqlarea;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.toolbar.SqlConsoleToolbar;

/**
 * SqlConsolePanel contains components for executing sql
 *
 */
public class SqlConsolePanel extends JPanel {
	
	private MainJFrame parentFrame = null;
	
	//SQL WINDOW
	private SqlJTextArea sqlWindow = null;
	private SqlConsoleToolbar sqlCnslBar = null;

	/**
	 * Constructor
	 */
	public SqlConsolePanel(MainJFrame parentFrame) {
		super(new BorderLayout());
		this.parentFrame = parentFrame;
		this.setBorder(BorderFactory.createTitledBorder("SQL Console"));
		this.sqlWindow = new SqlJTextArea("", parentFrame);
		// No horizontal scrollbar is ever shown, so text beyond the visible width cannot be
		// scrolled to sideways.
		final JScrollPane jsp = new JScrollPane(this.sqlWindow, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		this.add(jsp, BorderLayout.CENTER);
		// Built after sqlWindow, so the toolbar can already reach the text area through
		// getSqlTextArea() when it is given this panel.
		this.sqlCnslBar = new SqlConsoleToolbar(this);
		this.add(this.sqlCnslBar, BorderLayout.NORTH);
	}

	public SqlJTextArea getSqlTextArea() {
		return sqlWindow;
	}
	
	public SqlConsoleToolbar getSqlConsoleToolbar() {
		return this.sqlCnslBar;
	}
	
	public MainJFrame getParentFrame() {
		return parentFrame;
	}
	
	public void setComponentSize(Dimension dimension) {
		// Sets both the preferred size, which layout managers read, and the current size, which
		// applies before the next layout pass.
		this.setPreferredSize(dimension);
		this.setSize(dimension);
	}

	public Dimension getComponentSize() {
		return this.getSize();
	}

	public void resetFont() {
		this.sqlWindow.resetFontSize();
	}
}
