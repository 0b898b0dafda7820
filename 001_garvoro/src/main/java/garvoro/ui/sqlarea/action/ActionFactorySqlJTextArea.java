package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.SqlJTextArea;
import garvoro.utils.StringUtil;

/**
 * Builds the console's Insert actions and binds each to its keystroke from the keyboard-shortcut
 * properties. An action whose keystroke is missing or unreadable gets no binding and no entry in kbs,
 * so it is left out of the Insert submenu.
 */
public class ActionFactorySqlJTextArea {

	private static ActionFactorySqlJTextArea instance = null;

	private ActionFactorySqlJTextArea() {
	}

	public static synchronized ActionFactorySqlJTextArea getInstance() {
		if (instance == null) {
			instance = new ActionFactorySqlJTextArea();
		}
		return instance;
	}

	/** Inserts "db.tb" of the last selected table at the caret. */
	public void addAppendTbNameActionToMap(final MainJFrame frame, final SqlJTextArea area, Keymap keymap,
			List<KeyStroke> kbs, String name, String ks) {
		addToMap(new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				String db = getSelected(frame, false);
				String tb = db == null ? null : getSelected(frame, true);
				if (tb != null) {
					area.insertToCurrentPosition(db + "." + tb);
				}
			}
		}, keymap, kbs, ks);
	}

	/** Inserts the last selected database name at the caret. */
	public void addAppendDbNameActionToMap(final SqlJTextArea area, Keymap keymap, List<KeyStroke> kbs, String name,
			String ks) {
		addToMap(new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				area.insertToCurrentPosition(getSelected(area.getParentFrame(), false));
			}
		}, keymap, kbs, ks);
	}

	/** Inserts "select * from " at the caret. */
	public void addAppendSlAllTextActionToMap(final SqlJTextArea area, Keymap keymap, List<KeyStroke> kbs,
			String name, String ks) {
		addToMap(new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				area.insertToCurrentPosition(SQLStringUtils.buildSelectStart());
			}
		}, keymap, kbs, ks);
	}

	/** Appends, on a new line, a select of the last selected table that conditions can be added to. */
	public void addAppendSqlQrText(final SqlJTextArea area, Keymap keymap, List<KeyStroke> kbs, String name,
			String ks) {
		addToMap(new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				String tb = getSelected(area.getParentFrame(), true);
				if (tb != null) {
					area.insertToEnd(SQLStringUtils.buildSelectSql(tb));
				}
			}
		}, keymap, kbs, ks);
	}

	private void addToMap(Action action, Keymap keymap, List<KeyStroke> kbs, String ks) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ks);
		if (keyStroke != null) {
			action.putValue(Action.ACCELERATOR_KEY, keyStroke);
			kbs.add(keyStroke);
			keymap.addActionForKeyStroke(keyStroke, action);
		}
	}

	/**
	 * The last selected table (or database) of the current connection. Without a connection or a
	 * selection it reports the problem and returns null.
	 */
	static String getSelected(MainJFrame frame, boolean table) {
		ConnectionObject con = frame.getCurrentConnection();
		if (con == null) {
			frame.handleException("Connection does not exists.");
			return null;
		}
		String name = table ? con.getLastSelectedTb() : con.getLastSelectedDb();
		if (StringUtil.isNullOrEmtpyString(name)) {
			frame.handleException(table ? "No table selected." : "No database selected.");
			return null;
		}
		return name;
	}
}
