package garvoro.ui.table;

import java.util.List;

import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.sql.tablemodel.SqlTableModel;
import garvoro.cmd.utils.SQLStringUtils;

/**
 * The tables of the current database, as "show table status" lists them.
 */
public class TablesTable extends SqlTable {

	public TablesTable(SqlTableModel model) {
		super(model);
	}

	/**
	 * The collation of the table, or null when the table, its collation (views) or the column is
	 * missing.
	 */
	public String getCollation(String tableName) {
		List<Column> cols = getSqlTableModel().getColumns();
		int nameIndex = SQLStringUtils.getColumnIndex(cols, "Name");
		int collationIndex = SQLStringUtils.getColumnIndex(cols, "Collation");
		if (nameIndex < 0 || collationIndex < 0)
			return null;
		for (Row row : getSqlTableModel().getRows()) {
			if (row != null && tableName != null && tableName.equals(row.getString(nameIndex)))
				return row.getString(collationIndex);
		}
		return null;
	}
}
