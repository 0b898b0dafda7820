package garvoro.cmd.sql.tablemodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.utils.SQLStringUtils;

/**
 * Holds the columns and rows of one SQL result and the statement that gives them.
 */
public class SqlTableModel extends AbstractTableModel {

	protected List<Column> columns = new ArrayList<Column>();
	protected List<Row> rows = new ArrayList<Row>();
	private String sqlString = null;

	public SqlTableModel() {
		super();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int column) {
		return columns.get(column).getName();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return SQLStringUtils.getValueAt(rows, rowIndex, columnIndex);
	}

	/**
	 * A null list leaves the model without columns.
	 */
	public void setColumns(List<Column> columns) {
		this.columns = (columns == null) ? new ArrayList<Column>() : columns;
	}

	public List<Column> getColumns() {
		return columns;
	}

	/**
	 * A null list leaves the model without rows.
	 */
	public void setResult(List<Row> rows) {
		this.rows = (rows == null) ? new ArrayList<Row>() : rows;
	}

	public List<Row> getRows() {
		return rows;
	}

	public Row getRow(int i) {
		return rows.get(i);
	}

	public void clear() {
		columns = new ArrayList<Column>();
		rows = new ArrayList<Row>();
	}

	public String getSqlString() {
		return sqlString;
	}

	public void setSqlString(String sqlString) {
		this.sqlString = sqlString;
	}
}
