package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * F3 in the console: highlights the next match of the text in the console toolbar's search field.
 */
public class NextAction extends AbstractAction {

	private SqlJTextArea area;

	public NextAction(SqlJTextArea area) {
		super("Next");
		this.area = area;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SqlConsolePanel panel = (SqlConsolePanel) SwingUtilities.getAncestorOfClass(SqlConsolePanel.class, area);
		if (panel != null) {
			area.next(panel.getSqlConsoleToolbar().getSearchText());
		}
	}
}
