package garvoro.cmd.sql.tablemodel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvoro.cmd.sql.ColumnSort;
import garvoro.cmd.sql.SqlStatement;
import garvoro.cmd.sql.StringObject;
import garvoro.utils.StringUtil;

/**
 * The rows of one table, with its sort, its where clause and the one row being inserted or updated.
 */
public class TableDataTableModel extends SqlTableModel {

	private String tableName = null;
	private String where = null;
	private String encoding = null;
	private List<ColumnSort> sorts = new ArrayList<ColumnSort>();
	// row -> primary key column name -> value before the update
	private Map<Integer, Map<String, Object>> changesMap = new HashMap<Integer, Map<String, Object>>();
	private List<String> primaryKeys = null;
	private int insertedRow = -1;
	private int updatedRow = -1;

	public TableDataTableModel() {
		super();
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Another table starts without sort, where clause or pending change.
	 */
	public void setTableName(String tableName) {
		if (tableName == null || !tableName.equals(this.tableName)) {
			sorts.clear();
			where = null;
			clearChanges();
		}
		this.tableName = tableName;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * The statement of the current page: the table, its sort and the limits (negative for none).
	 */
	public SqlStatement getSqlStatement(int limitFrom, int limitHowMany) {
		SqlStatement statement = new SqlStatement();
		statement.setTableName(tableName);
		statement.setLimitFrom(limitFrom);
		statement.setLimitHowMany(limitHowMany);
		statement.setOrderedSorts(new ArrayList<ColumnSort>(sorts));
		return statement;
	}

	/**
	 * Sorts by the column alone: ascending, or descending when it is already sorted ascending by it.
	 */
	public void sortBy(String columnName) {
		boolean asc = sorts.size() == 1 && sorts.get(0).getName().equals(columnName) && "ASC".equals(sorts.get(0).getSortType());
		sorts.clear();
		sorts.add(new ColumnSort(columnName, asc ? "DESC" : "ASC"));
	}

	public Map<Integer, Map<String, Object>> getChangesMap() {
		return changesMap;
	}

	public List<String> getPrimaryKeys() {
		return primaryKeys;
	}

	public void setPrimaryKeys(List<String> primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

	public int getInsertedRow() {
		return insertedRow;
	}

	public void setInsertedRow(int insertedRow) {
		this.insertedRow = insertedRow;
	}

	public int getUpdatedRow() {
		return updatedRow;
	}

	public void setUpdatedRow(int updatedRow) {
		this.updatedRow = updatedRow;
	}

	public void clear() {
		super.clear();
		clearChanges();
	}

	public void clearChanges() {
		changesMap.clear();
		insertedRow = -1;
		updatedRow = -1;
	}

	/**
	 * Text cells are shown decoded with the chosen encoding.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value = super.getValueAt(rowIndex, columnIndex);
		if (value instanceof StringObject && encoding != null && Charset.isSupported(encoding))
			return getRow(rowIndex).getString(columnIndex, Charset.forName(encoding));
		return value;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return rowIndex == insertedRow || rowIndex == updatedRow;
	}

	/**
	 * An empty text is no value; a BIT column keeps a Byte, as the SQL builders read it.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (value instanceof String && StringUtil.isNullOrEmtpyString((String) value))
			value = null;
		else if (value != null && Byte.class.equals(columns.get(columnIndex).getClazz()))
			value = Byte.valueOf(value.toString().trim());
		getRow(rowIndex).set(columnIndex, value);
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
