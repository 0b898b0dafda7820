/*
 * Static helpers that build MySQL statements (change database, show tables or databases, drop,
 * truncate, count, show index, show variables) and run them through SQLCommand on a
 * ConnectionObject. Depending on the method, the caller gets the SQLCommandResult from execute1,
 * the command itself, or lists taken from its rows. Most methods close the command before
 * returning, but showTb and showCreateTable leave it open for the caller to read and close.
 * processMetaData turns JDBC metadata into Column entries with a Java class per column, and
 * getOneRowFromRs reads one row by those classes, so both must use the same column list in
 * result-set order.
 */
package garvoro.cmd.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.StringObject;
import garvoro.cmd.sql.dom.Column;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Util;

public final class SQLUtils
{

	private SQLUtils()
	{
	}

	/**
	 * Runs the statement from SQLStringUtils.sqlChangeDb through execute1, which makes the named
	 * database the connection's current one; getDbCharset relies on this before asking for the
	 * charset.
	 */
	public static SQLCommandResult changeDb(ConnectionObject conObj, String dbNm) throws GarvoRoException
	{

		final String changeDbSql = SQLStringUtils.sqlChangeDb(dbNm);
		return new SQLCommand(changeDbSql, conObj).execute1();

	}

	/**
	 * Runs and closes the same statement as changeDb but always returns null, so callers get no
	 * result object.
	 */
	public static SQLCommandResult changeDb1(ConnectionObject conObj, String dbNm) throws GarvoRoException
	{

		final String changeDbSql = SQLStringUtils.sqlChangeDb(dbNm);
		SQLCommand cmd = new SQLCommand(changeDbSql, conObj);
		cmd.execute();
		cmd.close();
		return null;

	}

	/**
	 * showTb leaves its command open so the rows can be read here, and the command is closed only
	 * after they are copied into strings.
	 */
	public static List<String> getTables(ConnectionObject conObj) throws GarvoRoException
	{
		SQLCommand cmd = showTb(conObj);
		List<String> t = CollectionUtils.getResultAsStringList(cmd.getRows());
		cmd.close();
		return t;

	}

	public static SQLCommandResult showTables(ConnectionObject conObj) throws GarvoRoException
	{

		return new SQLCommand("show tables", conObj).execute1();
	}

	/**
	 * The command is executed but not closed, so the caller must read getRows and then close it,
	 * as getTables does.
	 */
	public static SQLCommand showTb(ConnectionObject conObj) throws GarvoRoException
	{
		SQLCommand cmd = new SQLCommand("show tables", conObj);
		cmd.setMaximumNoLimit();
		cmd.execute();
		return cmd;
	}

	/**
	 * The table name is appended without backticks, unlike dropTb and getRowCount. The open
	 * command goes back to the caller.
	 */
	public static SQLCommand showCreateTable(ConnectionObject conObj, String tableName) throws GarvoRoException
	{

		StringBuffer s = new StringBuffer();
		s.append("show create table").append(" ");
		s.append(tableName);
		SQLCommand cmd = new SQLCommand(s.toString(), conObj);
		cmd.execute();
		return cmd;
	}

	/**
	 * Returns null rather than an empty list when the command yields no row list; otherwise it
	 * returns one name per row, taken from the first column.
	 */
	public static List<String> showDb(ConnectionObject conObj) throws SQLException, GarvoRoException
	{

		List<String> dbs = null;
		SQLCommand cmd = new SQLCommand("show databases", conObj);
		cmd.setMaximumNoLimit();
		cmd.execute();
		List<Row> r = cmd.getRows();
		if (r != null)
		{
			dbs = new ArrayList<String>(r.size());
			for (Row d : r)
			{
				// The cast relies on the name column being read as a StringObject, which
				// getOneRowFromRs produces for String-class columns with non-empty bytes.
				dbs.add(((StringObject) d.get(0)).toString());
			}

		}

		cmd.close();
		return dbs;

	}

	public static SQLCommandResult executeShowDb(ConnectionObject conObj) throws SQLException, GarvoRoException
	{
		SQLCommand cmd = new SQLCommand("show databases", conObj);
		cmd.setMaximumNoLimit();
		return cmd.execute1();
	}

	public static SQLCommandResult dropDb(ConnectionObject conObj, String db) throws GarvoRoException
	{
		SQLCommand cmd = new SQLCommand(SQLStringUtils.getDropDbSql(db).toString(), conObj);
		SQLCommandResult result = cmd.execute1();
		cmd.close();
		return result;
	}

	/**
	 * Backticks around the name let reserved words or names with spaces be dropped; the command is
	 * closed before it is returned.
	 */
	public static SQLCommand dropTb(ConnectionObject conObj, String table) throws GarvoRoException
	{
		StringBuffer s = new StringBuffer("drop").append(" ").append("table").append(" ");
		s.append("`").append(table).append("`");
		SQLCommand cmd = new SQLCommand(s.toString(), conObj);
		cmd.execute();
		cmd.close();
		return cmd;

	}

	public static SQLCommandResult exeCrtSql(ConnectionObject conObj, String sql) throws GarvoRoException
	{

		return new SQLCommand(sql, conObj).execute1();
	}

	public static SQLCommand truncateTb(ConnectionObject conObj, String tb) throws GarvoRoException
	{
		SQLCommand cmd = new SQLCommand(SQLStringUtils.sqlTruncateTbSql(tb), conObj);
		cmd.execute();
		cmd.close();
		return cmd;

	}

	/**
	 * Returns -1 unless exactly one row comes back. The cast relies on count(*) being reported as
	 * BIGINT, which processMetaData maps to BigInteger, so a count of 1234 is read as BigInteger
	 * 1234 and returned as 1234.
	 */
	public static int getRowCount(ConnectionObject conObj, String tb) throws GarvoRoException
	{
		StringBuffer s = new StringBuffer("select count(*) from").append(" ").append("`").append(tb).append("`");
		SQLCommand cmd = new SQLCommand(s.toString(), conObj);
		cmd.execute();
		List<Row> r = cmd.getRows();
		int res = -1;
		if (r != null && r.size() == 1)
		{
			BigInteger b = (BigInteger) r.get(0).get(0);
			res = b.intValue();
		}
		cmd.close();
		return res;

	}

	public static List<String> getCharacterSet(ConnectionObject conObj) throws GarvoRoException
	{
		List<String> chars = null;
		SQLCommand cmd = new SQLCommand("SHOW CHARACTER SET", conObj);
		List<Row> sqls = cmd.execute1().getRows();
		if (sqls != null)
		{
			Iterator<Row> it = sqls.iterator();
			chars = new ArrayList<String>();
			while (it.hasNext())
			{
				Row row = it.next();
				// In MySQL's SHOW CHARACTER SET output, the third column is the default collation;
				// it is lowercased and converted by Util.getEncodingFromCollation.
				chars.add(Util.getEncodingFromCollation(row.getString(2).toLowerCase()));
			}
		}
		return chars;

	}

	/**
	 * Column positions are found by header name rather than fixed index. Every row whose Key_name
	 * is PRIMARY adds its Column_name in the order the server returns, so a composite key yields
	 * several names; with no primary key the result is null, not an empty list.
	 */
	public static List<String> getPrimaryKey(ConnectionObject conObj, String table) throws GarvoRoException
	{
		StringBuffer s = new StringBuffer("show index from ").append(" ");
		s.append("`").append(table).append("`");
		SQLCommand cmd = new SQLCommand(s.toString(), conObj);
		cmd.execute();
		List<String> keys = new ArrayList<String>();
		List<Column> columns = cmd.getColumns();
		List<Row> rows = cmd.getRows();
		int keyIndex = getColumnIndex(columns, "Key_name");
		int nameIndex = getColumnIndex(columns, "Column_name");

		for (Row row : rows)
		{
			if ("PRIMARY".equals(row.getString(keyIndex)))
			{
				keys.add(row.getString(nameIndex));
			}

		}
		cmd.close();
		if (keys == null || keys.isEmpty())
		{
			return null;
		}
		else
		{
			return keys;
		}

	}

	/**
	 * Returns the position of the first column whose name matches exactly (case-sensitive), or -1
	 * for a null or empty list, a null name, or no match.
	 */
	private static int getColumnIndex(List<Column> columns, String columnName)
	{
		int result = -1;
		if (columns != null && columns.size() > 0 && columnName != null)
		{
			int index = 0;
			for (Column column : columns)
			{
				if (columnName.equals(column.getName()))
				{
					result = index;
					break;
				}
				index += 1;
			}
		}
		return result;
	}

	/**
	 * The connection stays switched to db after this call. The value column (index 1) of the
	 * single matching row is returned, and null is returned when the row count is not exactly one.
	 */
	public static String getDbCharset(String db, ConnectionObject conObj) throws GarvoRoException
	{
		changeDb(conObj, db);
		SQLCommand cmd = new SQLCommand("show variables like 'character_set_database'", conObj);
		cmd.execute();
		List<Row> rows = cmd.getRows();
		cmd.close();
		if (rows != null && rows.size() == 1)
		{
			return rows.get(0).getString(1);

		}
		else
		{
			return null;
		}

	}

	public static Row getOneRowFromRs(List<Column> columns, ResultSet rs, String charset) throws SQLException, GarvoRoException
	{
		Row r = new Row(columns.size());
		// JDBC columns are 1-based while the Column list is 0-based, hence i - 1; one cell is
		// added per column, so the Row keeps the column order.
		for (int i = 1; i <= columns.size(); i++)
		{
			Class<?> clazz = columns.get(i - 1).getClazz();
			if (String.class.equals(clazz))
			{
				byte[] b = rs.getBytes(i);
				// An empty byte array is stored as null, just like SQL NULL; non-empty bytes are
				// decoded by StringObject using the given charset.
				if (b != null && b.length > 0)
				{
					StringObject sObj = new StringObject(b, charset);
					r.add(sObj);
				}
				else
				{
					r.add(null);
				}

			}
			else if (Blob.class.equals(clazz))
			{
				r.add(rs.getBlob(i));

			}
			else if (Boolean.class.equals(clazz))
			{
				// JDBC primitive getters return false or 0 for SQL NULL, so these three branches
				// never add null.
				r.add(rs.getBoolean(i));
			}
			else if (Long.class.equals(clazz))
			{
				r.add(rs.getLong(i));
			}
			else if (Integer.class.equals(clazz))
			{
				r.add(rs.getInt(i));
			}
			else if (BigInteger.class.equals(clazz))
			{
				// The value is read as text and parsed, so digits beyond the long range, as with
				// unsigned BIGINT, are kept whole.
				String temp = rs.getString(i);
				if (temp != null)
				{
					BigInteger o = new BigInteger(temp);
					r.add(o);
				}
				else
				{
					r.add(null);
				}

			}
			else if (Calendar.class.equals(clazz))
			{
				Object o = rs.getString(i);
				if (o instanceof Timestamp)
				{
					r.add(o);
				}
				else
				{
					if (o == null)
					{
						r.add(o);
					}
					else
					{
						// A non-null timestamp text is parsed with this pattern in the default
						// time zone and stored as a Timestamp of the same instant.
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try
						{
							// MySQL zero dates are kept as plain text
							if ("0000-00-00 00:00:00".equals(o.toString()))
							{
								r.add(o.toString());
							}
							else
							{
								Date d = sf.parse(o.toString());
								r.add(new Timestamp(d.getTime()));
							}

						}
						catch (ParseException e)
						{
							try
							{
								sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date d = sf.parse(o.toString());
								r.add(new Timestamp(d.getTime()));
							}
							catch (ParseException e1)
							{
								throw new GarvoRoException(e.getMessage());
							}

						}
					}
				}

			}
			else if (Date.class.equals(clazz))
			{
				Object o = rs.getDate(i);

				if (o instanceof java.sql.Date)
				{
					r.add(o);

				}
				else
				{
					r.add(o);
				}

			}
			else if (Byte.class.equals(clazz))
			{
				r.add(rs.getByte(i));

			}
			else
			{
				// Every class without its own branch ends up here, including BigDecimal from
				// DECIMAL, NUMERIC, FLOAT and REAL, so those values are stored as their toString
				// text and NULL stays null.
				Object obj = rs.getObject(i);
				if (obj != null)
				{
					r.add(obj.toString());
				}
				else
				{
					r.add(null);
				}
			}

		}

		return r;
	}

	/**
	 * Returns null without running anything when the connection is not connected; when changeDb is
	 * true, it switches to dbName before truncating.
	 */
	public SQLCommand truncateTb(ConnectionObject conObj, String dbName, String table, boolean changeDb) throws GarvoRoException
	{
		if (conObj.isConnected())
		{
			if (changeDb)
			{
				changeDb(conObj, dbName);
			}
			return truncateTb(conObj, table);
		}
		else
		{
			return null;
		}

	}

	/**
	 * Builds one Column per result column in order, and any JDBC type not listed below falls back
	 * to String.
	 */
	public static List<Column> processMetaData(ResultSet rs) throws SQLException
	{

		ResultSetMetaData m = rs.getMetaData();
		int columns = m.getColumnCount();
		List<Column> col = new ArrayList<Column>(columns);
		for (int i = 1; i <= columns; i++)
		{
			Column c = new Column();
			c.setName(m.getColumnName(i));
			c.setType(m.getColumnType(i));

			// maps the JDBC type to the Java class used when reading values
			switch (c.getType())
			{
			case Types.BIT:
			{// Bit boolean representation
				if (c.getSize() == 1)
				{
					c.setClazz(Byte.class);
				}
				else
				{
					c.setClazz(Byte.class);
				}

				break;
			}
			case Types.DECIMAL:
			case Types.NUMERIC:
			{
				c.setClazz(BigDecimal.class);
				break;
			}
			case Types.TINYINT:
			case Types.SMALLINT:
			{
				c.setClazz(Integer.class);
				break;
			}
			// getOneRowFromRs parses these from text into BigInteger, and getRowCount's cast
			// depends on this mapping.
			case Types.BIGINT:
			case Types.INTEGER:
			{
				c.setClazz(BigInteger.class);
				break;
			}
			case Types.FLOAT:
			case Types.REAL:
			{
				c.setClazz(BigDecimal.class);
				break;
			}
			case Types.CHAR:
			case Types.VARCHAR:
			{
				c.setClazz(String.class);
				break;
			}
			// These are read as raw bytes and decoded through StringObject with the connection
			// charset, so binary content is shown as text.
			case Types.LONGVARBINARY:
			case Types.BLOB:
			case Types.CLOB:
			{ // binary and large objects are viewed as text
				c.setClazz(String.class);
				break;
			}
			case Types.DATE:
			{
				c.setClazz(Date.class);
				break;
			}
			// TIMESTAMP gets Calendar as a marker; getOneRowFromRs reads it as text and turns it
			// into a Timestamp.
			case Types.TIMESTAMP:
			{
				c.setClazz(Calendar.class);
				break;
			}
			default:
			{
				c.setClazz(String.class);

				break;
			}

			}

			col.add(c);
		}

		return col;

	}

}
