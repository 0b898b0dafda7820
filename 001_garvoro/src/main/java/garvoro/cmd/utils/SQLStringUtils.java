/*
 * Builds MySQL statement text by concatenation. It covers selects with column lists, sorts and
 * limits; inserts, updates and deletes built from in-memory rows; table and database maintenance
 * commands; and pieces of create-table statements. Most identifiers are wrapped in backquotes, and
 * values pass through escapeLiteral and are single-quoted unless they are numbers or bit literals.
 * Row-based builders format dates and bits in place, so the Row passed in holds the converted
 * strings afterwards. Bulk inserts need a set order: prepareInsertSqlBegin writes the header, then
 * prepareInsertSql appends up to CHUNK_SIZE value tuples read from the ResultSet cursor.
 */
package garvoro.cmd.utils;

import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garvoro.cmd.sql.ColumnSort;
import garvoro.cmd.sql.Constraint;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SqlStatement;
import garvoro.cmd.sql.StringObject;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.sql.dom.CreateTableWzrdColumn;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.StringUtil;

public final class SQLStringUtils {
	/**
	 * Upper bound on rows read by one getChunkValues call, and so on the number of value tuples
	 * one call adds to an insert statement.
	 */
	private static final int CHUNK_SIZE = 5000;

	private SQLStringUtils() {
		super();
	}

	/**
	 * Trims before matching and ignores case, so "  Insert ..." counts. Null or empty text gives
	 * false, and a leading create also counts as active.
	 */
	public static boolean isActiveSql(String sqlString) {
		if (StringUtil.isNullOrEmtpyString(sqlString)) return false;

		if (!sqlString.trim().toLowerCase().startsWith("insert")
				&& !sqlString.trim().toLowerCase().startsWith("create")
				&& !sqlString.trim().toLowerCase().startsWith("update")
				&& !sqlString.trim().toLowerCase().startsWith("delete")) {
			return false;
		}

		return true;
	}

	/**
	 * Names are written in list order; size only tells whether a ", " separator is needed before
	 * the next name.
	 */
	public static String builtSelectSql(List<Column> tableColumns, String tableName) {
		StringBuffer sql = new StringBuffer("select".toUpperCase());
		sql.append(" ");
		int size = 0;

		for (Column column : tableColumns) {
			if (size != 0) sql.append(",").append(" ");

			sql.append("`").append(column.getName()).append("`");
			size++;
		}

		sql.append(" ").append("from").append(" ").append("`").append(tableName).append("`");

		return sql.toString();
	}

	/**
	 * Gives the same text as the Column-list overload but takes plain names, with the table name
	 * first.
	 */
	public static String builtSelectSql(String tableName, List<String> tableColumns) {
		StringBuffer sql = new StringBuffer("select".toUpperCase());
		sql.append(" ");
		int size = 0;

		for (String column : tableColumns) {
			if (size != 0) sql.append(",").append(" ");

			sql.append("`").append(column).append("`");
			size++;
		}

		sql.append(" ").append("from").append(" ").append("`").append(tableName).append("`");

		return sql.toString();
	}

	/**
	 * Example: columns id and name, table t, (0, 10) gives "SELECT `id`, `name` from `t` limit
	 * 0,10".
	 */
	public static String builtSelectSql(List<Column> tableColumns, String tableName, int limitFrom, int limitHowMany) {
		String sql = SQLStringUtils.builtSelectSql(tableColumns, tableName);

		StringBuffer sb = new StringBuffer(sql);
		sb.append(" ");

		// A negative value in either argument leaves the limit out, so -1 works as "no limit".
		if (limitFrom >= 0 && limitHowMany >= 0) {
			sb.append(SQLStringUtils.getLimitSql(limitFrom, limitHowMany));
		}

		// Removes the trailing space that remains when no limit was added.
		return SQLStringUtils.trimSqlFromSpaces(sb.toString());
	}

	/**
	 * @param tableName
	 *            The table name
	 * @return The sql "show create table `tableName`"
	 */
	public static String getShowCrTb(String tableName) {
		StringBuffer sql = new StringBuffer("show create table");
		sql.append(" ");
		sql.append("`").append(tableName).append("`");
		return sql.toString();
	}

	/**
	 * @param from
	 *            This will be the first row from which the select will star returning result
	 * @param howMany
	 *            This will be the row limit
	 * @return The sql "limit x,y";
	 */
	public static StringBuffer getLimitSql(int from, int howMany) {
		// Returns a buffer so callers can append it directly; e.g. (20, 10) gives "limit 20,10",
		// which in MySQL skips 20 rows and returns at most 10.
		StringBuffer r = new StringBuffer();

		r.append("limit").append(" ").append(from);
		r.append(",").append(howMany);

		return r;
	}

	public static String getShowCrDb(String databaseName) {
		StringBuffer sql = new StringBuffer("show create database");
		sql.append(" ");
		sql.append("`").append(databaseName).append("`");
		return sql.toString();
	}

	public static String getAnalyzeTb(String tableName) {
		StringBuffer sql = new StringBuffer("analyze").append(" ").append("table").append(" ");
		sql.append("`").append(tableName).append("`");
		return sql.toString();
	}

	public static String getOptimizeTb(String tableName) {
		StringBuffer sql = new StringBuffer("optimize table");
		sql.append(" ");
		sql.append("`").append(tableName).append("`");

		return sql.toString();
	}

	public static String getCheckTb(String tableName) {
		StringBuffer sql = new StringBuffer("check table");
		sql.append(" ");
		sql.append("`").append(tableName).append("`");

		return sql.toString();
	}

	public static String buildSelectStart() {
		StringBuffer sql = new StringBuffer("select".toLowerCase());
		sql.append(" ").append("*").append(" ");
		sql.append("from").append(" ");
		return sql.toString();
	}

	/**
	 * The table name goes in without backquotes, unlike the builtSelectSql variants. The
	 * always-true 1=1 keeps every row while giving a where clause that "and" conditions can
	 * extend.
	 */
	public static String buildSelectSql(String tableName) {
		StringBuffer sql = new StringBuffer(SQLStringUtils.buildSelectStart());
		sql.append(tableName).append(" where 1=1");

		return sql.toString();
	}

	public static String buildSelectSql(String tableName, String where) {
		StringBuffer sql = new StringBuffer(SQLStringUtils.buildSelectStart());
		sql.append(tableName).append(" ");

		// A null where leaves "select * from t " with its trailing space.
		if (where != null) {
			sql.append("where").append(" ").append(where);
		}

		return sql.toString();
	}

	public static String buildSelectSql(String tableName, String where, int limitFrom, int limitHowMany) {
		StringBuffer sb = new StringBuffer(SQLStringUtils.buildSelectStart());

		sb.append(tableName).append(" ");

		if (where != null) {
			sb.append("where").append(" ").append(where);
		}

		// Unlike the other limit-taking builders, this one always adds the limit and does not
		// check for negative values.
		sb.append(" ").append(SQLStringUtils.getLimitSql(limitFrom, limitHowMany));

		return sb.toString();
	}

	public static String builtSelectSql(SqlStatement sqlStatement) {
		// Stored text is returned untouched only when no sort is set. Any sort discards that text
		// and rebuilds a plain select from the table name alone.
		if (!StringUtil.isNullOrEmtpyString(sqlStatement.getSqlString()) && sqlStatement.getSortSize() == 0) {
			return sqlStatement.getSqlString();
		}

		StringBuffer sb = new StringBuffer("select".toUpperCase());
		sb.append(" ").append("*").append(" ");
		sb.append("from".toUpperCase()).append(" ");

		sb.append("`").append(sqlStatement.getTableName()).append("`").append(" ");

		if (sqlStatement.hasSort()) {
			sb.append("order by").append(" ");
			List<ColumnSort> columnsSorts = sqlStatement.getOrderedSorts();

			// The loop runs getSortSize times over getOrderedSorts, so that list must hold at
			// least that many entries. Two sorts give "order by `a` <type>, `b` <type>", with each
			// type taken from getSortType.
			for (int index = 0; index < sqlStatement.getSortSize(); index++) {
				ColumnSort colSort = columnsSorts.get(index);
				if (index > 0) sb.append(",").append(" ");

				sb.append("`").append(colSort.getName()).append("`").append(" ").append(colSort.getSortType());
			}
		}

		// As in the other overloads, a negative offset or count disables the limit.
		if (sqlStatement.getLimitFrom() >= 0 && sqlStatement.getLimitHowMany() >= 0) {
			sb.append(" ").append(
					SQLStringUtils.getLimitSql(sqlStatement.getLimitFrom(), sqlStatement.getLimitHowMany()));
		}

		return SQLStringUtils.trimSqlFromSpaces(sb.toString());
	}

	public static String trimSqlFromSpaces(String name) {
		// Trims, then replaces each run of whitespace (newlines and tabs included) with one space;
		// this also happens inside quoted literals. Null passes through.
		if (name != null) {
			return name.trim().replaceAll("[\\s]+", " ");
		} else {
			return null;
		}
	}

	/**
	 * Doubles each backslash and each single quote, so it's becomes it''s and a\b becomes a\\b;
	 * callers add the surrounding quotes. Null stays null, which StringBuffer.append writes as the
	 * text null.
	 */
	private static String escapeLiteral(Object value) {
		if (value == null) return null;
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Builds one insert for a single row. Column names come from targetColumns and values from the
	 * same index in row, so row needs at least targetColumns.size() entries. A null value drops
	 * both the column and its value, and every value is quoted, numbers included.
	 */
	public String prepareInsertSql(List<String> targetColumns, Row row, String tableName) throws GarvoRoException {
		StringBuffer sql = new StringBuffer();
		sql.append("insert").append(" ").append("into").append(" ");

		sql.append("`").append(tableName).append("`").append("(");

		StringBuffer vals = new StringBuffer();

		for (int index = 0; index < targetColumns.size(); index++) {
			if (row.get(index) != null) {
				if (vals.length() > 0) {
					vals.append(",");
					// A comma goes before a column name only when one has already been written,
					// that is, when the buffer no longer ends at the opening parenthesis.
					if (sql.charAt(sql.length() - 1) != '(') {
						sql.append(",");
					}
				}

				vals.append("'");

				// Timestamp is tested before Date because it extends java.util.Date; in the other
				// order a Timestamp would be formatted without its time part.
				if (row.get(index) instanceof Timestamp) {
					SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					row.set(index, date.format((Timestamp) row.get(index)));
				} else if (row.get(index) instanceof Date) {
					SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
					row.set(index, date.format((Date) row.get(index)));
				} else if (row.get(index) instanceof Calendar) {
					SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					row.set(index, date.format(((Calendar) row.get(index)).getTime()));
				}

				vals.append(escapeLiteral(row.get(index))).append("'");
				sql.append("`").append(targetColumns.get(index)).append("`");
			}
		}

		sql.append(")").append(" ").append("values").append(" ");
		sql.append("(").append(vals.toString()).append(")");

		return sql.toString();
	}

	/**
	 * Writes "insert into `t` (`a`, `b`) values " with every column in order and no values. The
	 * tuples from prepareInsertSql must follow, in this same column order.
	 */
	public static void prepareInsertSqlBegin(StringBuffer sql, List<Column> columns, String tableName) {
		sql.append("insert").append(" ").append("into").append(" ");

		sql.append("`").append(tableName).append("`").append(" ");

		sql.append("(");
		for (int i = 0; i < columns.size(); i++) {
			if (i != 0) sql.append(",").append(" ");

			sql.append("`").append(columns.get(i).getName()).append("`");
		}

		sql.append(")").append(" ").append("values").append(" ");
	}

	/**
	 * Appends one chunk of value tuples to sql, which should already hold the header from
	 * prepareInsertSqlBegin.
	 */
	public static void prepareInsertSql(StringBuffer sql, List<Column> columns, ResultSet rs, String tableName,
			String characterEncoding) throws GarvoRoException, SQLException {
		getChunkValues(sql, rs, columns, characterEncoding);
	}

	private static void getChunkValues(StringBuffer sql, ResultSet rs, List<Column> columns, String characterEncoding)
			throws SQLException, GarvoRoException {
		List<Row> rows = new ArrayList<Row>();

		// The row at the current cursor is read before rs.next() is called, so rs must already be
		// on a row. At CHUNK_SIZE rows the size test fails first and next is not called, leaving
		// the cursor on the last row taken; a caller going on must call rs.next() before the next
		// chunk.
		do {
			Row row = SQLUtils.getOneRowFromRs(columns, rs, characterEncoding);
			rows.add(row);
		} while ((rows.size() < CHUNK_SIZE) && rs.next());

		// Tuples are joined with ", " after whatever sql already holds; e.g. two rows give
		// "(1,'x'), (2,NULL)".
		for (int row = 0; row < rows.size(); row++) {
			StringBuffer values = new StringBuffer("(");
			Row rowValues = rows.get(row);

			for (int col = 0; col < rowValues.size(); col++) {
				// A length over 1 means a value already follows the opening parenthesis.
				if (values.length() > 1) values.append(",");

				if (rowValues.get(col) == null) {
					values.append("NULL");
				} else {
					// Number values and bit literals are written unquoted. Every other non-null value
					// is wrapped in single quotes.
					boolean bitLiteral = (rowValues.get(col) instanceof Boolean) && columns.get(col).getType() == Types.BIT;
					if (!(rowValues.get(col) instanceof Number) && !bitLiteral) {
						values.append("'");
					}
					// As in prepareInsertSql, Timestamp must be tested before its superclass Date.
					// Formatted values replace the originals in the row, and being Strings they
					// get both quotes.
					if (rowValues.get(col) instanceof Timestamp) {
						SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						rowValues.set(col, date.format((Timestamp) rowValues.get(col)));
					} else if (rowValues.get(col) instanceof Date) {
						SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
						rowValues.set(col, date.format((Date) rowValues.get(col)));
					} else if (rowValues.get(col) instanceof Calendar) {
						SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						rowValues.set(col, date.format(((Calendar) rowValues.get(col)).getTime()));
					} else if (bitLiteral) {
						rowValues.set(col, "b'" + (((Boolean) rowValues.get(col)) ? "1" : "0") + "'");
					}
					// The bit literal is not escaped, so its b'..' quotes reach the SQL as
					// written. A Boolean in a non-BIT column is quoted as 'true' or 'false'.
					values.append(bitLiteral ? rowValues.get(col) : escapeLiteral(rowValues.get(col)));
					if (!(rowValues.get(col) instanceof Number) && !bitLiteral) {
						values.append("'");
					}
				}

			}

			values.append(")");

			if (row != 0) sql.append(",").append(" ");

			sql.append(values);
		}
	}

	public static String sqlChangeDb(String database) {
		StringBuffer sql = new StringBuffer("use");
		sql.append(" ");
		sql.append("`").append(database).append("`");
		return sql.toString();
	}

	/**
	 * A null or empty name gives empty backquotes. The charset and collation are added only when
	 * non-empty; e.g. ("db", true, "utf8", null) gives "CREATE DATABASE IF NOT EXISTS `db`
	 * CHARACTER SET utf8 ".
	 */
	public static String getCrtDbSql(String databaseName, boolean ifNotExists, String defChrSet, String defCollation) {
		StringBuffer sqlString = new StringBuffer("CREATE DATABASE ");

		if (ifNotExists) {
			sqlString.append("IF NOT EXISTS ");
		}

		sqlString.append("`").append((StringUtil.isNullOrEmtpyString(databaseName)) ? "" : databaseName).append("`")
				.append(" ");

		if (!StringUtil.isNullOrEmtpyString(defChrSet)) {
			sqlString.append("CHARACTER SET ").append(defChrSet).append(" ");
		}

		if (!StringUtil.isNullOrEmtpyString(defCollation)) {
			sqlString.append("COLLATE ").append(defCollation).append("\n");
		}

		return sqlString.toString();
	}

	public static String sqlTruncateTbSql(String tableName) {
		StringBuffer sql = new StringBuffer("truncate").append(" ");
		sql.append("table").append(" ").append("`").append(tableName).append("`");
		return sql.toString();
	}

	public static String getRepairTbSql(String tableName) {
		StringBuffer sql = new StringBuffer("repair table");
		sql.append(" ");
		sql.append("`").append(tableName).append("`");

		return sql.toString();
	}

	public static String getUnlockAllTablesSql() {
		StringBuffer sql = new StringBuffer("UNLOCK TABLES");
		return sql.toString();
	}

	/**
	 * Takes a write lock on one table; getUnlockAllTablesSql gives the matching release.
	 */
	public static String getLockTableSql(String tableName) {
		StringBuffer sql = new StringBuffer();
		sql.append("LOCK TABLES ").append("`").append(tableName).append("`");
		sql.append(" ").append("WRITE");
		return sql.toString();
	}

	public static String getExplainSql(String sqlString) {
		StringBuffer sql = new StringBuffer("explain ");
		sql.append(sqlString);
		return sql.toString();
	}

	/**
	 * The set list comes from rowValues, read by index alongside columns. Key values come from
	 * changesMap.get(row), a map from column name to value, and that entry must exist for this row
	 * position. Each key is compared as quoted text; e.g. keys id and k give "where `id`='5' and
	 * `k`='x' " with a trailing space.
	 */
	public static String addUpdateString(Map<Integer, Map<String, Object>> changesMap, String tableName,
			List<Column> columns, Row rowValues, // The current row values
			List<String> primaryKeys, // The primary keys of the table
			int row, // The position of the row which is changed;
			String characterEncoding) throws GarvoRoException {
		StringBuffer sql = new StringBuffer("update").append(" ").append("`").append(tableName).append("`");
		sql.append(" ").append("set").append(" ");

		StringBuffer values = new StringBuffer();

		// Each non-null value adds one "`col` = value" pair; null values are left out of the set
		// list.
		for (int col = 0; col < columns.size(); col++) {
			SQLStringUtils.appendValue(values, rowValues, columns, characterEncoding, col);
		}

		sql.append(values.toString()).append(" ").append("where").append(" ");

		for (int col = 0; col < primaryKeys.size(); col++) {
			if (col > 0) sql.append(" ").append("and").append(" ");
			sql.append("`").append(primaryKeys.get(col)).append("`").append("=").append("'");
			sql.append(escapeLiteral(changesMap.get(row).get(primaryKeys.get(col))));
			sql.append("'").append(" ");
		}

		return sql.toString();
	}

	/**
	 * The conversion is chosen by the column's declared class, not the value's type, and several
	 * branches write the converted value back into rowValues. Quoting then follows what rowValues
	 * holds: a Number is written bare and anything else is quoted.
	 */
	private static StringBuffer appendValue(StringBuffer sql, Row rowValues, List<Column> columns,
			String characterEncoding, int col) {
		Object value = rowValues.get(col);
		Class colClass = columns.get(col).getClazz();
		boolean bitLiteral = false;

		if (value != null) {
			// A comma goes before the pair only when the buffer already holds a pair and does not
			// already end in a comma.
			if (sql.length() > 0 && sql.charAt(sql.length() - 1) != ',') {
				sql.append(",");
			}

			sql.append("`").append(columns.get(col).getName()).append("`").append(" ").append("=");

			if (Timestamp.class.equals(colClass)) {
				SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				rowValues.set(col, date.format((Timestamp) value));
			} else if (Date.class.equals(colClass)) {
				if (value instanceof Date) {
					SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
					rowValues.set(col, date.format((Date) value));
					value = rowValues.get(col);
				} else if (value instanceof String) {
					rowValues.set(col, value);
				}
			} else if (StringObject.class.equals(colClass)) {
				if (characterEncoding != null) {
					// With an encoding, the raw bytes are decoded in that charset; without one,
					// the object's own value is used. rowValues keeps the StringObject itself.
					value = new String(((StringObject) value).getValueByte(), Charset.forName(characterEncoding));
				} else {
					value = ((StringObject) value).getValue();
				}
			} else if (String.class.equals(colClass)) {
				if (characterEncoding != null) {
					// When getString returns null, value and rowValues keep the original string.
					String val = rowValues.getString(col, Charset.forName(characterEncoding));
					if (val != null) {
						rowValues.set(col, val);
						value = val;
					}
				} else {
					String val = ((String) value);
					rowValues.set(col, val);
					value = val;
				}
			} else if (Byte.class.equals(colClass)) {
				// A byte of 1 or more gives b'1', anything lower gives b'0'. rowValues still holds
				// the Byte, a Number, so the literal is written without quotes.
				value = "b'" + (((Byte) rowValues.get(col)).intValue() >= 1 ? "1" : "0") + "'";
				bitLiteral = true;
			}

			sql.append(" ");
			if (!(rowValues.get(col) instanceof Number)) {
				sql.append("'");
			}

			sql.append(bitLiteral ? value : escapeLiteral(value));

			if (!(rowValues.get(col) instanceof Number)) {
				sql.append("'");
			}
		}

		return sql;
	}

	/**
	 * Builds one delete per entry of selectedRows, in that order. Each key value is fetched from
	 * rowSet at the column's position in columns; e.g. key id at column 0 of row 3 holding 7 gives
	 * "delete from `t` where `id`='7' ".
	 */
	public static List<String> deleteRow(List<Column> columns, List<Row> rowSet, int[] selectedRows, String tableName,
			List<String> priKeys // the primary keys if any
	) {
		List<String> deleteSql = new ArrayList<String>(selectedRows.length);

		for (int i = 0; i < selectedRows.length; i++) {
			StringBuffer sql = new StringBuffer();

			sql.append("delete").append(" ").append("from").append(" ");
			sql.append("`").append(tableName).append("`").append(" ").append("where").append(" ");

			for (int col = 0; col < priKeys.size(); col++) {
				if (col > 0) sql.append(" ").append("and").append(" ");
				sql.append("`").append(priKeys.get(col)).append("`").append("=");
				sql.append("'").append(escapeLiteral(getValueAt(rowSet, selectedRows[i], SQLStringUtils.getColumnIndex(columns, priKeys.get(col))))).append("'").append(" ");
			}

			deleteSql.add(sql.toString());
		}

		return deleteSql;
	}

	/**
	 * Returns null when dataRows or the row entry is null; an index out of range is left to
	 * List.get to reject.
	 */
	public static Object getValueAt(List<Row> dataRows, int row, int col) {
		if (dataRows != null) {
			Row values = dataRows.get(row);

			if (values != null) {
				return values.get(col);
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * Exact, case-sensitive match on the first column with that name; returns -1 when none
	 * matches.
	 */
	public static int getColumnIndex(List<Column> columns, String colName) {
		for (int i = 0; i < columns.size(); i++) {
			if (colName.equals(columns.get(i).getName())) return i;
		}

		return -1;
	}

	/**
	 * Returns an empty buffer when where is null or empty, so callers must check the length. The
	 * condition goes straight after the first " where " word found, ignoring case, and ahead of the
	 * existing condition. For example, "select * from t where a=1" with where "b=2 and" gives
	 * "select * from t where b=2 and a=1". Without one, "where" and the condition go ahead of the
	 * first " order by ", else of the first " limit ", and what follows is dropped when dropLimit
	 * is true; without either, they go at the end.
	 */
	public static StringBuffer updateSqlString(String where, String currQuery, boolean dropLimit) {
		StringBuffer newQuery = new StringBuffer();

		if (!StringUtil.isNullOrEmtpyString(where)) {
			// The first " where " anywhere counts, including one inside a subquery or quoted text,
			// and it must sit past index 0.
			if (currQuery.toLowerCase().indexOf(" where ") > 0) {
				// For "select * from t where a=1", " where " is at 15, so whereIndex 16 points at
				// the w and whereIndex + 5 (21) falls just past the keyword.
				int whereIndex = currQuery.toLowerCase().indexOf(" where ") + 1;
				newQuery.append(currQuery.substring(0, whereIndex + 5));
				newQuery.append(" ").append(where).append(currQuery.substring(whereIndex + 5));
			} else if (currQuery.toLowerCase().indexOf(" limit ") > 0 || currQuery.toLowerCase().indexOf(" order by ") > 0) {
				// order by wins over limit whenever both appear. "select * from t order by a limit
				// 5" with b=2 gives "select * from t where b=2 order by a limit 5", or "select *
				// from t where b=2" when dropLimit is true.
				int limitIndex = currQuery.toLowerCase().indexOf(" order by ") > 0 ? currQuery.toLowerCase().indexOf(" order by ") : currQuery.toLowerCase().indexOf(" limit ");
				newQuery.append(currQuery.substring(0, limitIndex));
				newQuery.append(" ").append("where").append(" ").append(where);

				if (!dropLimit) {
					newQuery.append(currQuery.substring(limitIndex));
				}
			} else {
				newQuery.append(currQuery);
				newQuery.append(" ").append("where").append(" ").append(where);
			}
		}

		return newQuery;
	}

	public static boolean isActiveActionOnRow(String sqlQuery) {
		// Ignores case but does not trim, so leading spaces give false; null input throws a
		// NullPointerException.
		return sqlQuery.toLowerCase().startsWith("update") || sqlQuery.toLowerCase().startsWith("insert")
				|| sqlQuery.toLowerCase().startsWith("delete") || sqlQuery.toLowerCase().startsWith("create");
	}

	public static boolean isPasiveActinOnRow(String sqlQuery) {
		// Read-only statement kinds, under the same no-trim, ignore-case rule.
		return sqlQuery.toLowerCase().startsWith("select") || sqlQuery.toLowerCase().startsWith("show")
				|| sqlQuery.toLowerCase().startsWith("desc") || sqlQuery.toLowerCase().startsWith("explain");
	}

	public static boolean isActiveActionOnTable(String sqlQuery) {
		return sqlQuery.toLowerCase().startsWith("truncate") || sqlQuery.toLowerCase().startsWith("drop");
	}

	public static String getSqlForPrimaryKey(String tableName) {
		StringBuffer sql = new StringBuffer("show index from ").append(" ");
		sql.append("`").append(tableName).append("`");
		return sql.toString();
	}

	public static String getDescSql(String tableName) {
		StringBuffer sql = new StringBuffer("desc");
		sql.append(" ").append("`").append(tableName).append("`");
		return sql.toString();
	}

	/**
	 * operation is written verbatim and the text ends at "where" plus a newline, so the caller
	 * must append the condition; e.g. "delete" gives "delete from `t` where\n".
	 */
	public static String appendTACond(String operation, String tableName) {
		StringBuffer sql = new StringBuffer();
		sql.append(operation);
		sql.append(" ");
		sql.append("from");
		sql.append(" ");
		sql.append("`");
		sql.append(tableName);
		sql.append("`");
		sql.append(" ");
		sql.append("where");
		sql.append("\n");

		return sql.toString();
	}

	/**
	 * Only indexes below origRowSize are read, and columns must cover them. Null values drop both
	 * column and value; e.g. 'x', null, 'y' over a, b, c gives "insert into `t`(`a`,`c`) values
	 * ('x','y')".
	 */
	public static String addInsertSql(Row rowObj, String tableName, int origRowSize, List<Column> columns)
			throws GarvoRoException {
		StringBuffer sql = new StringBuffer();
		sql.append("insert").append(" ").append("into").append(" ");

		sql.append("`").append(tableName).append("`").append("(");

		StringBuffer vals = new StringBuffer();

		for (int index = 0; index < origRowSize; index++) {
			if (rowObj.get(index) != null) {
				if (vals.length() > 0) {
					vals.append(",");
					if (sql.charAt(sql.length() - 1) != '(') {
						sql.append(",");
					}
				}

				// A bit value is written as an unquoted bit literal, e.g. b'1'.
				boolean bitLiteral = columns.get(index).getType() == Types.BIT
						&& (rowObj.get(index) instanceof Boolean || rowObj.get(index) instanceof Byte);
				if (!bitLiteral) {
					vals.append("'");
				}

				// Same Timestamp-before-Date order as the other builders; converted values replace
				// the originals in rowObj.
				if (rowObj.get(index) instanceof Timestamp) {
					SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					rowObj.set(index, date.format((Timestamp) rowObj.get(index)));
				} else if (rowObj.get(index) instanceof Date) {
					SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
					rowObj.set(index, date.format((Date) rowObj.get(index)));
				} else if (rowObj.get(index) instanceof Calendar) {
					SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					rowObj.set(index, date.format(((Calendar) rowObj.get(index)).getTime()));
				} else if (bitLiteral && rowObj.get(index) instanceof Boolean) {
					rowObj.set(index, "b'" + (((Boolean) rowObj.get(index)) ? "1" : "0") + "'");
				} else if (bitLiteral) {
					// As in an update, a byte of 1 or more gives b'1'.
					rowObj.set(index, "b'" + (((Byte) rowObj.get(index)).intValue() >= 1 ? "1" : "0") + "'");
				}

				// The literal already carries its own b'..' quotes, so it bypasses escaping.
				vals.append(bitLiteral ? rowObj.get(index) : escapeLiteral(rowObj.get(index)));
				if (!bitLiteral) {
					vals.append("'");
				}
				sql.append("`").append(columns.get(index).getName()).append("`");
			}
		}

		sql.append(")").append(" ").append("values").append(" ");
		sql.append("(").append(vals.toString()).append(")");

		return sql.toString();
	}

	public static boolean isValidSqlStart(String sqlString) {
		// Null gives false; matching ignores case but checks the untrimmed start.
		return (sqlString != null) && (sqlString.toLowerCase().startsWith("select")
				|| sqlString.toLowerCase().startsWith("show") || sqlString.toLowerCase().startsWith("desc")
				|| sqlString.toLowerCase().startsWith("analyze") || sqlString.toLowerCase().startsWith("optimize")
				|| sqlString.toLowerCase().startsWith("check") || sqlString.toLowerCase().startsWith("repair")
				|| sqlString.toLowerCase().startsWith("explain"));
	}

	/**
	 * Each part ends in a space, so parts can follow one another. E.g. id, INT, size 11, not null,
	 * auto-increment gives "`id` INT (11) NOT NULL AUTO_INCREMENT ".
	 */
	public static void appendColDef(StringBuffer sqlString, CreateTableWzrdColumn column) {
		sqlString.append("`").append(column.getName()).append("`").append(" ");
		sqlString.append(column.getType()).append(" ");

		if (column.getSize() != null) {
			sqlString.append("(").append(column.getSize());

			// Decimals are written only when a size is set, giving e.g. "(10, 2)".
			if (column.getDecimals() != null) {
				sqlString.append(",").append(" ").append(column.getDecimals());
			}

			sqlString.append(")").append(" ");
		}

		// The text "_" and null both leave this attribute out.
		if (!"_".equals(column.getUnsigBin()) && (column.getUnsigBin() != null)) {
			sqlString.append(column.getUnsigBin()).append(" ");
		}

		if (column.isNotNull()) {
			sqlString.append("NOT NULL").append(" ");
		}

		// The default is always quoted and escaped, whatever the column type.
		if (!StringUtil.isNullOrEmtpyString(column.getDefaultValue())) {
			sqlString.append("DEFAULT").append(" ").append("'").append(escapeLiteral(column.getDefaultValue())).append("'")
					.append(" ");
		}

		if (column.isAutoIncrement()) {
			sqlString.append("AUTO_INCREMENT").append(" ");
		}

		if (!StringUtil.isNullOrEmtpyString(column.getComment())) {
			sqlString.append("COMMENT").append(" ").append("'").append(escapeLiteral(column.getComment())).append("'");
		}
	}

	public static void appendConstraint(StringBuffer sqlString, Constraint constraint) {
		// The leading ", " lets this follow column definitions inside an open create-table list.
		// E.g. type PRIMARY KEY with no name over id gives ", PRIMARY KEY (`id`)\n".
		sqlString.append(",").append(" ").append(constraint.getType());
		sqlString.append(" ");

		if (!StringUtil.isNullOrEmtpyString(constraint.getName())) {
			sqlString.append("`").append(constraint.getName()).append("`").append(" ");
		}

		sqlString.append("(");
		Iterator<String> columnNames = constraint.getColumns().iterator();
		int index = 0;
		while (columnNames.hasNext()) {
			if (index > 0) {
				sqlString.append(",").append(" ");
			}

			sqlString.append("`").append(columnNames.next()).append("`");
			index++;
		}
		sqlString.append(")").append("\n");
	}

	/**
	 * Returns "CREATE TABLE `t` (" plus a newline, with the parenthesis left open for appendColDef
	 * and appendConstraint output. A null or empty name gives empty backquotes.
	 */
	public static StringBuffer createStart(String tableName, boolean ifNotExists) {
		StringBuffer sqlString = new StringBuffer();

		// create table start..
		sqlString.append("CREATE TABLE").append(" ");
		if (ifNotExists) {
			sqlString.append("IF NOT EXISTS").append(" ");
		}

		sqlString.append("`").append((StringUtil.isNullOrEmtpyString(tableName)) ? "" : tableName).append("`");

		sqlString.append(" ").append("(").append("\n");

		return sqlString;
	}

	/**
	 * Returns a StringBuffer rather than a String, so callers can keep appending.
	 */
	public static StringBuffer getDropDbSql(String database) {
		StringBuffer sql = new StringBuffer("drop").append(" ");
		sql.append("database").append(" ");
		sql.append("`").append(database).append("`");
		return sql;
	}
}
