package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Appends, on a new line, a select of the last selected table naming its columns, as the Table
 * description tab lists them.
 */
public class AppendSlAllCText extends AbstractAction {

	private MainJFrame frame;
	private SqlJTextArea area;

	public AppendSlAllCText(MainJFrame frame, SqlJTextArea area, String name, String keyStroke, Icon icon) {
		super(name, icon);
		this.frame = frame;
		this.area = area;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyStroke));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String tb = ActionFactorySqlJTextArea.getSelected(frame, true);
		if (tb == null) {
			return;
		}
		List<String> columns = frame.getTabPanel().getColNamesOfCurrentTable();
		if (columns.isEmpty()) {
			frame.handleException("No columns of the table are shown.");
		} else {
			area.insertToEnd(SQLStringUtils.builtSelectSql(tb, columns));
		}
	}
}
