/*
 * Adds a toolbar to a TableDataTable panel for paging, choosing an encoding, editing rows (insert,
 * update, delete, commit, rollback) and opening search and column dialogs. Each action works on
 * the table content with the frame's current connection. Any GarvoRoException is passed to
 * parentFrame.handleException instead of being thrown further. The paging offset and page size are
 * kept only in the toolbar. The four paging methods first move the offset and then reload through
 * refreshAfterResetLimit.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dialog.AdvancedSearchDialog;
import garvoro.ui.dialog.ColSetJDialog;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.TableDataTable;
import garvoro.ui.toolbar.SortableTablePanelToolbar;
import garvoro.utils.Msg;

public class SortableTablePanel extends TablePanel {

	private SortableTablePanelToolbar bar = null;

	public SortableTablePanel(MainJFrame frame, TableDataTable content) {
		super(frame, content);
		bar = new SortableTablePanelToolbar(this);
		add(bar, BorderLayout.NORTH);
	}

	public TableDataTable getContent() {
		return (TableDataTable) super.getContent();
	}

	/**
	 * Does nothing when there is no content or no columns, so the dialog is never opened on an
	 * empty table.
	 */
	public void advancedSearch() {
		if (getContent() == null || getContent().getColumnCount() <= 0)
			return;
		AdvancedSearchDialog dialog = new AdvancedSearchDialog(parentFrame, this);
		dialog.setVisible(true);
	}

	public SQLCommandResult refreshData(ConnectionObject connectionObject, String where, boolean keepCols, boolean keepOutput) throws GarvoRoException {
		// The toolbar is updated with the resolved encoding, where null or "_" becomes "utf8",
		// before the data is reloaded with that same encoding.
		bar.refreshEncoding(getSelEncoding());
		return getContent().refreshData(connectionObject, getSelEncoding(), where, keepOutput, keepCols);
	}

	public void refresh() {
		try {
			refreshData(getCurrentConnection(), null, keepColsSettings(), false);
		} catch (GarvoRoException e) {
			parentFrame.handleException(e);
		}
	}

	/**
	 * insertRow returns the index of the new row. Selection moves to it, and the header is
	 * repainted so the extra row number appears. A table with no columns is left alone.
	 */
	public void insert() {
		if (getContent().getColumnCount() == 0)
			return;
		try {
			int index = getContent().insertRow();
			setSelection(index);
			this.rowHeader.repaint();
		} catch (GarvoRoException e) {
			parentFrame.handleException(e);
		}
	}

	public void update() {
		try {
			// Only the first selected header index is updated. An empty selection is turned into
			// an exception that goes to the same handler as database errors.
			if (rowHeader.getSelectedIndices() == null || rowHeader.getSelectedIndices().length < 1)
				throw new GarvoRoException("Select row for action.");
			getContent().updateRow(rowHeader.getSelectedIndices()[0], getCurrentConnection());
		} catch (GarvoRoException e) {
			parentFrame.handleException(e);
		}

	}

	public void delete() {
		if (getContent().insertingOrUpdating())
			return;
		try {
			if (rowHeader.getSelectedIndices() != null && rowHeader.getSelectedIndices().length < 1)
				throw new GarvoRoException("Select row for action.");
			// Builds a 1-based list of rows for the prompt. Selected indices {0, 2} give "1, 3".
			StringBuffer rows = new StringBuffer();
			int[] selectedIndices = rowHeader.getSelectedIndices();
			for (int i = 0; i < selectedIndices.length; i++) {
				if (i != 0)
					rows.append(",").append(" ");
				rows.append(selectedIndices[i] + 1);
			}
			int x = JOptionPane.showConfirmDialog(parentFrame, Msg.getMessage("Do you really want to delete the selected [#] row?", rows.toString()), "Danger!", JOptionPane.OK_CANCEL_OPTION);
			// Any answer other than OK, including closing the dialog, cancels the delete.
			if (x != JOptionPane.OK_OPTION)
				return;
			SQLCommand sqlCommand = getContent().deleteRows(getCurrentConnection(), rowHeader.getSelectedIndices());
			parentFrame.logGuiSql(sqlCommand);
			// Reloads after deleting so the table and the row header no longer show the removed
			// rows.
			refreshData(getCurrentConnection());
		} catch (GarvoRoException e) {
			parentFrame.handleException(e);
		}
	}

	public void commit() {
		try {
			SQLCommand sqlCommand = getContent().commit(getCurrentConnection(), parentFrame.getTableCharset());
			// A null result means nothing was committed, so there is no log entry and no reload.
			if (sqlCommand != null) {
				parentFrame.logGuiSql(sqlCommand);
				refreshData(getCurrentConnection(), null, keepColsSettings(), false);
				repaintHeader();
			}
		} catch (GarvoRoException e) {
			parentFrame.handleException(e);
		}
	}

	public void rollback() {
		try {
			// A rollback happens only while an insert or update is pending. Otherwise the call
			// does nothing.
			if (getContent().insertingOrUpdating()) {
				getContent().rollback(getCurrentConnection(), parentFrame.getTableCharset());
				refreshData(getCurrentConnection(), null, keepColsSettings(), false);
			}
		} catch (GarvoRoException e) {
			parentFrame.handleException(e);
		}
	}

	/**
	 * The offset is clamped at zero. With an offset of 10 and a page size of 25, 10 - 25 = -15
	 * becomes 0.
	 */
	private void setLimitPrevious() {
		int result = getFromLimit() - getHowManyLimit();
		if (result < 0)
			result = 0;
		setFromLimit(result);
	}

	private void setLimitNext() {
		// There is no upper clamp. An offset of 50 with a page size of 25 moves to 75 whatever the
		// row count is.
		setFromLimit(getFromLimit() + getHowManyLimit());
	}

	public void first() {
		setFromLimit(0);
		refreshAfterResetLimit();
	}

	public void previous() {
		setLimitPrevious();
		refreshAfterResetLimit();
	}

	public void next() {
		setLimitNext();
		refreshAfterResetLimit();
	}

	/**
	 * With 230 rows and a page size of 25, the offset becomes 205, which shows the last 25 rows.
	 * With 10 rows it becomes 0. If counting fails, rc stays -1 after the error is reported, and
	 * the offset resolves to 0.
	 */
	public void last() {
		int rc = -1;
		try {
			rc = SQLUtils.getRowCount(getCurrentConnection(), getContent().getTableModel().getTableName());
		} catch (GarvoRoException e) {
			parentFrame.handleException(e);
		}
		setFromLimit((rc < getHowManyLimit()) ? 0 : rc - getHowManyLimit());
		refreshAfterResetLimit();
	}

	protected void refreshAfterResetLimit() {
		try {
			refreshData(getCurrentConnection());
			parentFrame.setSelectedTabDataPane();
		} catch (GarvoRoException e) {
			parentFrame.handleException(e);
		}
	}

	public int getFromLimit() {
		// Both limit getters return -1 when the toolbar's limit is switched off.
		return bar.useLimit() ? bar.getFromLimit() : -1;
	}

	public int getHowManyLimit() {
		return bar.useLimit() ? bar.getHowManyLimit() : -1;
	}

	public String getSelEncoding() {
		String result = bar.getSelEncoding();
		return (result == null || "_".equals(result)) ? "utf8" : result;
	}

	public void setFromLimit(int fromLimit) {
		bar.setFromLimit(fromLimit);
	}

	public void setHowManyLimit(int howManyLimit) {
		bar.setHowManyLimit(howManyLimit);
	}

	public void setVisibleColumns() {
		if (getContent() == null || getContent().getColumnCount() <= 0)
			return;
		ColSetJDialog dialog = new ColSetJDialog(parentFrame, getContent());
		dialog.setVisible(true);
	}

	@Override
	public boolean keepColsSettings() {
		return parentFrame.getApplicationSettings().keepColsSettings();
	}

	public void clear() {
		super.clear();
		bar.resetEncoding();
	}

	/**
	 * The table name is set on the model before the reload, so the refresh reads the newly chosen
	 * table.
	 */
	public SQLCommandResult refreshTabDataPanel(ConnectionObject connectionObject, String tableName) throws GarvoRoException {
		getContent().getTableModel().setTableName(tableName);
		return refreshData(connectionObject, null, keepColsSettings(), false);
	}

}
