package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Ctrl+F in the console: moves the focus to the search field of the console toolbar. The toolbar is
 * looked up when the action fires, because the area is built before its panel creates the toolbar.
 */
public class SearchFocusAction extends AbstractAction {

	private SqlJTextArea area;

	public SearchFocusAction(SqlJTextArea area) {
		super("Search");
		this.area = area;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SqlConsolePanel panel = (SqlConsolePanel) SwingUtilities.getAncestorOfClass(SqlConsolePanel.class, area);
		if (panel != null) {
			panel.getSqlConsoleToolbar().focusSearchField();
		}
	}
}
