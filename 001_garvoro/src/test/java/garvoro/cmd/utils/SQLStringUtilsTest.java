/*
 * Builds an insert statement with SQLStringUtils.addInsertSql from a Row and the column metadata
 * of a live select, runs it, and reads the value back to check that a quote and a backslash
 * survive. Setup recreates database t_core_b with table p and opens one shared connection switched
 * into it. Teardown drops the database and disconnects.
 */
package garvoro.cmd.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.TestDb;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.dom.Column;

/** The insert builder's escaping, run on MariaDB. */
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
        // Close comes after execute, and the rows and columns are read from the returned command
        // afterwards.
        return cmd;
    }

    private static void update(String sql) throws Exception {
        SQLCommand cmd = new SQLCommand(sql, con);
        cmd.executeUpdate();
        cmd.close();
    }

    @Test
    public void insertEscapesQuotesAndBackslashes() throws Exception {
        // The table is empty here; this select is only for the column metadata that addInsertSql
        // needs to format each value.
        List<Column> columns = select("select * from p").getColumns();
        Row row = new Row(4);
        // The Java literal is the six-character text O'Re\x, with a single backslash; the date
        // column gets null.
        row.addAll(Arrays.asList("1", "a", "O'Re\\x", null));
        // The 4 matches both the Row capacity and the four columns of p.
        update(SQLStringUtils.addInsertSql(row, "p", 4, columns));
        assertEquals("O'Re\\x", select("select v from p").getRows().get(0).getString(0));
    }
}
