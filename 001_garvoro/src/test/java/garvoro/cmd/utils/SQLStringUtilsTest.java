package garvoro.cmd.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.TestDb;
import garvoro.cmd.sql.ColumnSort;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SqlStatement;
import garvoro.cmd.sql.dom.Column;

/** The insert, update, delete and select builders, each result run on MariaDB. */
public class SQLStringUtilsTest {

    private static final String DB = "t_core_b";
    private static ConnectionObject con;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.exec("drop database if exists " + DB, "create database " + DB,
                "create table " + DB + ".p (id int, k varchar(10), v varchar(20), d date, primary key (id, k))");
        con = TestDb.connectionObject("strings");
        con.setDecodedPsswd(TestDb.PASSWORD.toCharArray());
        con.connect();
        SQLUtils.changeDb(con, DB);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestDb.exec("drop database if exists " + DB);
        con.disconnect(true);
    }

    private static SQLCommand select(String sql) throws Exception {
        SQLCommand cmd = new SQLCommand(sql, con);
        cmd.execute();
        cmd.close();
        return cmd;
    }

    private static void update(String sql) throws Exception {
        SQLCommand cmd = new SQLCommand(sql, con);
        cmd.executeUpdate();
        cmd.close();
    }

    @Test
    public void insertUpdateDeleteSelect() throws Exception {
        SQLCommand all = select("select * from p");
        List<Column> columns = all.getColumns();

        Row row = new Row(4);
        row.addAll(Arrays.asList((Object) "1", "a", "O'Re\\x", java.sql.Date.valueOf("2020-02-03")));
        update(SQLStringUtils.addInsertSql(row, "p", 4, columns));
        Row second = new Row(4);
        second.addAll(Arrays.asList((Object) "2", "b", null, null));
        update(SQLStringUtils.addInsertSql(second, "p", 4, columns));

        Row read = select("select * from p where id = 1").getRows().get(0);
        assertEquals("O'Re\\x", read.getString(2));
        assertEquals("2020-02-03", read.getString(3));

        // the row as read, text cells decoded without a given encoding, key values from the changes
        read.set(2, "new 'v'");
        Map<Integer, Map<String, Object>> changes = new HashMap<Integer, Map<String, Object>>();
        Map<String, Object> keys = new HashMap<String, Object>();
        keys.put("id", "1");
        keys.put("k", "a");
        changes.put(0, keys);
        update(SQLStringUtils.addUpdateString(changes, "p", columns, read, Arrays.asList("id", "k"), 0, null));
        assertEquals("new 'v'", select("select v from p where id = 1").getRows().get(0).getString(0));

        List<Row> rows = select("select * from p order by id").getRows();
        for (String sql : SQLStringUtils.deleteRow(columns, rows, new int[] {1}, "p", Arrays.asList("id", "k"))) {
            update(sql);
        }
        assertEquals(1, SQLUtils.getRowCount(con, "p"));

        update("insert into p (id, k) values (3, 'c'), (4, 'd')");
        SqlStatement statement = new SqlStatement();
        statement.setTableName("p");
        statement.setOrderedSorts(new ArrayList<ColumnSort>(Arrays.asList(new ColumnSort("id", "DESC"))));
        statement.setLimitFrom(1);
        statement.setLimitHowMany(2);
        assertEquals(Arrays.asList("3", "1"),
                CollectionUtils.getResultAsStringList(select(SQLStringUtils.builtSelectSql(statement)).getRows()));
        assertEquals(Arrays.asList("1", "3"), CollectionUtils.getResultAsStringList(
                select(SQLStringUtils.builtSelectSql(columns, "p", 0, 2)).getRows()));
    }
}
