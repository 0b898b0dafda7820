/*
 * Panel around a SqlTable that loads data by setting an SQL string on the table and then
 * refreshing it. refreshSqlPanel runs the statement it is given. refreshTabDescPane runs the
 * statement that SQLStringUtils.getDescSql builds from a table name. The remaining methods pass
 * straight through to the table.
 */
package garvoro.ui.panel;

import java.util.ArrayList;
import java.util.List;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.SqlTable;

public class SqlTablePanel extends TablePanel {

	public SqlTablePanel(MainJFrame frame, SqlTable content) {
		super(frame, content);
	}

	public SqlTable getContent() {
		return (SqlTable) super.getContent();
	}

	public void reset() {
		getContent().reset();
	}

	public void setColumns(List<Column> cols) {
		getContent().setColumns(cols);
	}

	public void setResult(List<Row> rows) {
		getContent().setResult(rows);
	}

	public void setValues(SQLCommandResult sqlCommandResult) {
		getContent().setValues(sqlCommandResult);
	}

	final public SQLCommandResult refreshSqlPanel(ConnectionObject connectionObject, String sqlString) throws GarvoRoException {
		getContent().setSqlString(sqlString);
		// Passes false for the third argument, where the inherited refreshData passes
		// keepColsSettings(); that also returns false for this class.
		return getContent().refreshData(connectionObject, null, false);
	}

	public final SQLCommandResult refreshTabDescPane(ConnectionObject connectionObject, String tableName) throws GarvoRoException {
		getContent().setSqlString(SQLStringUtils.getDescSql(tableName));
		return getContent().refreshData(connectionObject, null, false);
	}

	/**
	 * Collects the string in the first cell of each row, in row order. An empty table gives an
	 * empty list.
	 */
	public List<String> getColNamesOfCurrentTable() {
		List<String> result = new ArrayList<String>();
		if (getContent().getRowCount() > 0) {
			for (int i = 0; i < getContent().getRowCount(); i++) {
				result.add(getContent().getRow(i).getString(0));
			}
		}
		return result;
	}

	public void revalidatePane() {
		repaintHeader();
		revalidate();
	}

}
