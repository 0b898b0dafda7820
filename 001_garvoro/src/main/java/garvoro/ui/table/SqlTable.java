package garvoro.ui.table;

import java.util.List;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.sql.tablemodel.SqlTableModel;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.SqlTablePanel;
import garvoro.utils.Msg;

/**
 * Shows the result of one statement that returns rows (select, show, desc, explain, analyze ...).
 */
public class SqlTable extends MyTable {

	protected SqlTablePanel panel;

	public SqlTable(SqlTableModel model) {
		super(model);
	}

	public void setPanel(SqlTablePanel panel) {
		this.panel = panel;
	}

	/**
	 * Empties the table and its row header.
	 */
	public void reset() {
		clear();
		finishTable();
	}

	public void setColumns(List<Column> cols) {
		getSqlTableModel().setColumns(cols);
	}

	public void setResult(List<Row> rows) {
		getSqlTableModel().setResult(rows);
	}

	public void setValues(SQLCommandResult result) {
		setColumns(result.getColumns());
		setResult(result.getRows());
		finishTable();
	}

	public void setSqlString(String sql) {
		getSqlTableModel().setSqlString(sql);
	}

	public Row getRow(int i) {
		return getSqlTableModel().getRow(i);
	}

	/**
	 * Runs the given statement, or the stored one when sql is null, and shows its result.
	 */
	public SQLCommandResult refreshData(ConnectionObject conn, String sql, boolean keepCols) throws GarvoRoException {
		String statement = (sql == null) ? getSqlTableModel().getSqlString() : sql;
		if (statement == null || !SQLStringUtils.isValidSqlStart(statement.trim()))
			throw new GarvoRoException(Msg.getMessage("The statement '#' gives no rows to show.", statement));
		SQLCommandResult result = new SQLCommand(statement, conn).execute1();
		setValues(result);
		return result;
	}
}
