/*
 * Runs SQLUtils and SQLCommand against database t_core_a, which setup creates with three tables.
 * Their primary keys are one column, two columns declared in b, a order, and none. A fourth,
 * latin1 table holds one row of edge values. primaryKeys checks that getPrimaryKey returns key
 * columns in key order and null without a key. rowReading checks the Java type each column value
 * comes back as.
 */
package garvoro.cmd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.TestDb;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.StringObject;

/** SQLUtils and SQLCommand on MariaDB, through a connection opened by ConnectionUtils. */
public class SQLUtilsTest {

    private static final String DB = "t_core_a";
    private static ConnectionObject con;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.exec("drop database if exists " + DB, "create database " + DB,
                "create table " + DB + ".one (id int primary key, v varchar(10))",
                "create table " + DB + ".two (a int, b int, c int, primary key (b, a))",
                "create table " + DB + ".none (x int)",
                "create table " + DB + ".types (t varchar(10), u bigint unsigned, dt datetime, e varchar(5), n varchar(5),"
                        + " d date, bt bit(1), dc decimal(6,2)) character set latin1",
                "set session sql_mode = ''", "insert into " + DB + ".types values ('gr\u00f6\u00dfe', 18446744073709551615,"
                        + " '0000-00-00 00:00:00', '', null, '2021-05-06', b'1', 12.34)");
        con = TestDb.connectionObject("utils");
        con.setDecodedPsswd(TestDb.PASSWORD.toCharArray());
        con.connect();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestDb.exec("drop database if exists " + DB);
        con.disconnect(true);
    }

    @Test
    public void primaryKeys() throws Exception {
        // getPrimaryKey takes bare table names, so it depends on the current database. rowReading
        // qualifies its table instead, so neither test relies on the order in which the tests run.
        SQLUtils.changeDb(con, DB);
        assertEquals(Arrays.asList("id"), SQLUtils.getPrimaryKey(con, "one"));
        assertEquals(Arrays.asList("b", "a"), SQLUtils.getPrimaryKey(con, "two"));
        assertNull(SQLUtils.getPrimaryKey(con, "none"));
    }

    @Test
    public void rowReading() throws Exception {
        SQLCommand cmd = new SQLCommand("select * from " + DB + ".types", con);
        cmd.execute();
        // Rows stay readable on the command after close.
        cmd.close();
        Row row = cmd.getRows().get(0);
        assertEquals("gr\u00f6\u00dfe", ((StringObject) row.get(0)).toString());
        assertEquals(new BigInteger("18446744073709551615"), row.get(1));
        // The zero datetime comes back as its text, not as a Date.
        assertEquals("0000-00-00 00:00:00", row.get(2));
        // The empty string in column e reads as null, the same as the SQL null in n.
        assertNull(row.get(3));
        assertNull(row.get(4));
        assertEquals(java.sql.Date.valueOf("2021-05-06"), row.get(5));
        // A bit(1) column arrives as a Byte.
        assertEquals(Byte.valueOf((byte) 1), row.get(6));
        // Read through getString, the decimal keeps both fraction digits.
        assertEquals("12.34", row.getString(7));
        assertEquals("dc", cmd.getColumns().get(7).getName());
    }
}
