package garvoro.ui.panel;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import garvoro.cmd.settings.ApplicationSettings;
import garvoro.cmd.sql.SQLCommandResult;

/**
 * The details view: the GUI log (SQL the program ran), the SQL log (SQL the user typed), the error
 * log and the text log, each a tab when its setting makes it visible.
 */
public class LogPanel extends JTabbedPane {

	/** Column values of the log.*col settings, in the order of the preferences combo. */
	public static final int COL_NONE = 0;
	public static final int COL_TIMESTAMP = 1;
	public static final int COL_QUERY_TIME = 2;
	public static final int COL_PROCESSED_COUNT = 3;

	private LogView logGuiView = null;
	private LogView logSqlView = null;
	private LogView logErrView = null;
	private LogView logTextView = null;

	public LogPanel(ApplicationSettings settings) {
		int size = settings.getLogFontSize();
		logGuiView = addView("GUI log", settings.isLogVisible(), size);
		logSqlView = addView("SQL log", settings.isSqlVisible(), size);
		logErrView = addView("Errors", settings.isErrVisible(), size);
		logTextView = addView("Messages", settings.isTextVisible(), size);
	}

	private LogView addView(String title, boolean visible, int fontSize) {
		LogView view = new LogView(fontSize);
		if (visible) {
			addTab(title, new JScrollPane(view));
		}
		return view;
	}

	public LogView getLogGuiView() {
		return logGuiView;
	}

	public LogView getLogSqlView() {
		return logSqlView;
	}

	public LogView getLogErrView() {
		return logErrView;
	}

	public LogView getLogTextView() {
		return logTextView;
	}

	/** The view of the selected tab, null when no view is visible. */
	public LogView getSelectedView() {
		JScrollPane pane = (JScrollPane) getSelectedComponent();
		return pane == null ? null : (LogView) pane.getViewport().getView();
	}

	/** Brings the view's tab to the front, if the view is visible. */
	public void showView(LogView view) {
		for (int i = 0; i < getTabCount(); i++) {
			if (((JScrollPane) getComponentAt(i)).getViewport().getView() == view) {
				setSelectedIndex(i);
			}
		}
	}

	public void setLogFontSize(int fontSize) {
		for (LogView view : new LogView[] { logGuiView, logSqlView, logErrView, logTextView }) {
			view.setFont(new Font("monospaced", Font.PLAIN, fontSize));
		}
	}

	/**
	 * The logged line: the three chosen columns, each in brackets (none gives nothing), then the
	 * SQL, e.g. "[2024-01-02 10:11:12] [15 ms] [3] select * from t".
	 */
	public static String formatLine(SQLCommandResult result, Date when, int... cols) {
		StringBuilder line = new StringBuilder();
		for (int col : cols) {
			if (col == COL_TIMESTAMP) {
				line.append('[').append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when)).append("] ");
			} else if (col == COL_QUERY_TIME) {
				line.append('[').append(result.getQueryTime()).append(" ms] ");
			} else if (col == COL_PROCESSED_COUNT) {
				line.append('[').append(result.getProcessedCount()).append("] ");
			}
		}
		return line.append(result.getSqlString()).toString();
	}
}
