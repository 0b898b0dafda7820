package garvoro.ui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.tablemodel.TableDataTableModel;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.SortableTablePanel;
import garvoro.utils.StringUtil;

/**
 * The rows of one table, a page at a time. One row at a time is inserted or updated and written by
 * commit; a click on a column header sorts by that column.
 */
public class TableDataTable extends MyTable {

	private SortableTablePanel panel;
	private String shownTable = null;

	public TableDataTable(TableDataTableModel model) {
		super(model);
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int col = getTableHeader().columnAtPoint(e.getPoint());
				if (col < 0 || panel == null || insertingOrUpdating())
					return;
				getTableModel().sortBy(getColumnName(col));
				panel.refresh();
			}
		});
	}

	public void setPanel(SortableTablePanel panel) {
		this.panel = panel;
	}

	public TableDataTableModel getTableModel() {
		return (TableDataTableModel) getModel();
	}

	/**
	 * Reloads the current page. A where clause replaces the current one ("" for none); null keeps
	 * it. With keepCols, hidden columns, order and widths stay while the columns are the same.
	 */
	public SQLCommandResult refreshData(ConnectionObject conn, String encoding, String where, boolean keepOutput, boolean keepCols) throws GarvoRoException {
		TableDataTableModel model = getTableModel();
		String condition = (where == null) ? model.getWhere() : where;
		String sql = SQLStringUtils.builtSelectSql(model.getSqlStatement(panel.getFromLimit(), panel.getHowManyLimit()));
		if (!StringUtil.isNullOrEmtpyString(condition))
			sql = SQLStringUtils.updateSqlString(condition, sql, false).toString();
		SQLCommand cmd = new SQLCommand(sql, conn);
		cmd.setMaximumNoLimit();
		SQLCommandResult result = cmd.execute1();
		List<String> oldNames = getColNames();
		model.setWhere(condition);
		model.clearChanges();
		model.setEncoding(encoding);
		model.setColumns(result.getColumns());
		model.setResult(result.getRows());
		boolean sameColumns = keepCols && oldNames.equals(getColNames()) && String.valueOf(shownTable).equals(model.getTableName());
		shownTable = model.getTableName();
		if (sameColumns)
			model.fireTableDataChanged();
		else
			model.fireTableStructureChanged();
		return result;
	}

	/**
	 * Paging and delete reload here: the panel's limits and encoding, the current where clause.
	 */
	public SQLCommandResult refreshData(ConnectionObject conn, String where, boolean keepCols) throws GarvoRoException {
		return panel.refreshData(conn, where, keepCols, false);
	}

	public boolean insertingOrUpdating() {
		return getTableModel().getInsertedRow() >= 0 || getTableModel().getUpdatedRow() >= 0;
	}

	/**
	 * Adds an empty row at the end and returns its index.
	 */
	public int insertRow() throws GarvoRoException {
		checkNoChange();
		TableDataTableModel model = getTableModel();
		Row row = new Row(model.getColumnCount());
		for (int i = 0; i < model.getColumnCount(); i++)
			row.add(null);
		model.getRows().add(row);
		int index = model.getRowCount() - 1;
		model.setInsertedRow(index);
		model.fireTableRowsInserted(index, index);
		return index;
	}

	/**
	 * Opens the row for editing; its primary key values are kept for the update's where clause.
	 */
	public void updateRow(int rowIndex, ConnectionObject conn) throws GarvoRoException {
		checkNoChange();
		TableDataTableModel model = getTableModel();
		List<String> keys = getPrimaryKey(conn);
		Map<String, Object> keyValues = new HashMap<String, Object>();
		for (String key : keys)
			keyValues.put(key, model.getRow(rowIndex).get(SQLStringUtils.getColumnIndex(model.getColumns(), key)));
		model.getChangesMap().put(rowIndex, keyValues);
		model.setPrimaryKeys(keys);
		model.setUpdatedRow(rowIndex);
	}

	public SQLCommand deleteRows(ConnectionObject conn, int[] rows) throws GarvoRoException {
		TableDataTableModel model = getTableModel();
		List<String> sqls = SQLStringUtils.deleteRow(model.getColumns(), model.getRows(), rows, model.getTableName(), getPrimaryKey(conn));
		SQLCommand cmd = new SQLCommand(sqls, conn);
		cmd.executeBatch();
		cmd.close();
		return cmd;
	}

	/**
	 * Writes the pending insert or update; null when there is none. A failed write stays pending.
	 */
	public SQLCommand commit(ConnectionObject conn, String charset) throws GarvoRoException {
		if (isEditing())
			getCellEditor().stopCellEditing();
		TableDataTableModel model = getTableModel();
		String sql = null;
		if (model.getInsertedRow() >= 0)
			sql = SQLStringUtils.addInsertSql(model.getRow(model.getInsertedRow()), model.getTableName(), model.getColumnCount(), model.getColumns());
		else if (model.getUpdatedRow() >= 0)
			sql = SQLStringUtils.addUpdateString(model.getChangesMap(), model.getTableName(), model.getColumns(), model.getRow(model.getUpdatedRow()), model.getPrimaryKeys(), model.getUpdatedRow(), charset);
		else
			return null;
		SQLCommand cmd = new SQLCommand(sql, conn);
		cmd.executeUpdate();
		cmd.close();
		model.clearChanges();
		return cmd;
	}

	/**
	 * Drops the pending insert or update; the panel reloads the rows afterwards.
	 */
	public void rollback(ConnectionObject conn, String charset) {
		if (isEditing())
			getCellEditor().cancelCellEditing();
		getTableModel().clearChanges();
	}

	private void checkNoChange() throws GarvoRoException {
		if (getTableModel().getTableName() == null)
			throw new GarvoRoException("Select a table first.");
		if (insertingOrUpdating())
			throw new GarvoRoException("Commit or roll back the current change first.");
	}

	/**
	 * Update and delete find their rows by the primary key, so a table without one is refused.
	 */
	private List<String> getPrimaryKey(ConnectionObject conn) throws GarvoRoException {
		List<String> keys = SQLUtils.getPrimaryKey(conn, getTableModel().getTableName());
		if (keys == null)
			throw new GarvoRoException("The table has no primary key: rows can't be updated or deleted.");
		return keys;
	}
}
