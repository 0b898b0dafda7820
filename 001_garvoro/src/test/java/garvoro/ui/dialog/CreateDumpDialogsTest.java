/*
 * Drives the database creation wizard, the create-table dialog and the table and database dump
 * dialogs against a live MariaDB server, then checks what reached the server through
 * information_schema and by loading the dumps back. setUp drops the test databases so a rerun
 * starts empty, and tearDown drops them again, removes the saved connection for the alias and
 * refreshes the tree. The first test connects through the tree node and waits for the tree to
 * select each object it creates. The second test fills a source database, dumps it, loads each
 * dump into a fresh database and compares the rows as strings.
 */
package garvoro.ui.dialog;

import static garvoro.TestDb.value;
import static garvoro.TestFrame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.TestDb;
import garvoro.TestFrame;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.ConnectionsDoc;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;

/** The create and dump dialogs through the real dialogs against MariaDB. */
public class CreateDumpDialogsTest {

    private static final String ALIAS = "t_dialogs";
    /**
     * Every database either test creates is listed here so setUp and tearDown can drop it; a
     * database name added to a test but not here survives between runs.
     */
    private static final String[] DBS = { "t_dialogs_new", "t_dialogs_src", "t_dialogs_tb", "t_dialogs_db" };
    private static MainJFrame frame;

    @BeforeClass
    public static void setUp() throws Exception {
        frame = TestFrame.frame();
        for (String db : DBS) {
            TestDb.exec("drop database if exists " + db);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        for (String db : DBS) {
            TestDb.exec("drop database if exists " + db);
        }
        ConnectionsDoc doc = new ConnectionsDoc();
        // The saved entry is found by equality with a freshly built object for the alias, the same
        // way the first test inserts it.
        doc.deleteObj(doc.getValues().indexOf(TestDb.connectionObject(ALIAS)));
        TestFrame.onEdt(() -> {
            frame.getDbTree().refreshTree();
            return null;
        });
    }

    @Test(timeout = 60000)
    public void createDatabaseThenTableShowsThemInTree() throws Exception {
        ConnectionsDoc doc = new ConnectionsDoc();
        // Inserts only when the saved list is null or lacks the alias, so a rerun after an
        // interrupted tearDown adds no duplicate.
        if (doc.getValues() == null || !doc.getValues().contains(TestDb.connectionObject(ALIAS))) {
            doc.insertObj(TestDb.connectionObject(ALIAS));
        }
        DbTree tree = (DbTree) frame.getDbTree();
        // Refreshes the tree on the EDT so the saved connection shows up, then finds its node by
        // alias, gives it the password and connects; returns null when no node matches.
        ConnectionObject con = TestFrame.onEdt(() -> {
            tree.refreshTree();
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                ConnectionObject c = ((ConnectionNode) root.getChildAt(i)).getUserObject();
                if (ALIAS.equals(c.getAlias())) {
                    c.setDecodedPsswd(TestDb.PASSWORD.toCharArray());
                    c.connect();
                    return c;
                }
            }
            return null;
        });

        // The handler is set up before the wizard is created below, so it can fill the name, pick
        // latin1 and press Create once the wizard appears.
        TestFrame.onDialog(d -> {
            CreateDbWzrd w = (CreateDbWzrd) d;
            w.tName.setText("t_dialogs_new");
            w.cCharset.setSelectedItem("latin1");
            TestFrame.click(w, "Create");
        });
        TestFrame.onEdt(() -> new CreateDbWzrd(frame, ALIAS));
        // Checks the charset on the server itself, not just in the form.
        assertEquals("latin1", value("select default_character_set_name from information_schema.schemata where schema_name='t_dialogs_new'"));
        // Depth 3 is root, connection, database: after creation the selection must end at the new
        // database.
        waitFor(() -> selected(tree, 3, "t_dialogs_new"));

        TestFrame.onEdt(() -> {
            CreateTableDialog d = new CreateTableDialog(frame, con, "t_dialogs_new");
            d.tName.setText("items");
            // The expected strings below show how these cells come back: the id row's UNSIGNED and
            // its two trues become unsigned, NO nullable and auto_increment, and qty's 1.50
            // becomes its default.
            d.columns.addRow(new Object[] { "id", "INT", null, null, "UNSIGNED", true, null, true, "the key" });
            d.columns.addRow(new Object[] { "code", "VARCHAR", "20", null, "_", true, null, false, null });
            d.columns.addRow(new Object[] { "qty", "DECIMAL", "8", "2", "_", false, "1.50", false, null });
            d.keys.addRow(new Object[] { "PRIMARY KEY", null, "id" });
            d.keys.addRow(new Object[] { "UNIQUE KEY", "u_code", "code" });
            TestFrame.click(d, "Create");
            return null;
        });
        // concat_ws skips NULL arguments, so a column with no default loses that slot: 'code'
        // gives varchar(20)/NO// because its default is NULL while extra and comment are empty
        // strings.
        String cols = "select concat_ws('/', column_type, is_nullable, column_default, extra, column_comment) from information_schema.columns"
                + " where table_schema='t_dialogs_new' and table_name='items' and column_name=";
        assertEquals("int(10) unsigned/NO/auto_increment/the key", value(cols + "'id'"));
        assertEquals("varchar(20)/NO//", value(cols + "'code'"));
        assertEquals("decimal(8,2)/YES/1.50//", value(cols + "'qty'"));
        // Both keys report non_unique 0, and ordering by index_name puts PRIMARY before u_code.
        assertEquals("PRIMARY:id:0,u_code:code:0", value("select group_concat(concat_ws(':', index_name, column_name, non_unique) order by index_name)"
                + " from information_schema.statistics where table_schema='t_dialogs_new' and table_name='items'"));
        // Depth 4 adds the table level under the database.
        waitFor(() -> selected(tree, 4, "items"));
    }

    @Test(timeout = 60000)
    public void dumpTableAndDatabaseLoadBackSameRows() throws Exception {
        // A table name with a space, a value holding a semicolon and an all-NULL row check that
        // the dumps quote identifiers and values.
        TestDb.exec("create database t_dialogs_src character set utf8mb4",
                "create table t_dialogs_src.data (id int primary key, name varchar(60), note text, d date, ts datetime, amount decimal(10,2))",
                "create table t_dialogs_src.`other one` (k varchar(10), v int)",
                "insert into t_dialogs_src.`other one` values ('a;b', 1), (null, null)");
        try (Connection c = TestDb.jdbc();
                PreparedStatement ps = c.prepareStatement("insert into t_dialogs_src.data values (?, ?, ?, ?, ?, ?)")) {
            // Each column goes NULL at its own period (every 7th name, 5th note, 3rd date, 2nd
            // amount); for example row 210 is divisible by 2, 3, 5 and 7, so all four are NULL.
            for (int i = 1; i <= 5203; i++) {
                ps.setInt(1, i);
                ps.setString(2, i % 7 == 0 ? null : "O'Brien \"" + i + "\" back\\slash Müller");
                ps.setString(3, i % 5 == 0 ? null : "line 1;\nline 2 " + i);
                // 1 + i % 28 keeps the day between 1 and 28, and 10 + i % 50 below keeps the
                // seconds between 10 and 59.
                ps.setString(4, i % 3 == 0 ? null : "2024-02-" + (1 + i % 28));
                ps.setString(5, "2023-12-31 23:59:" + (10 + i % 50));
                ps.setString(6, i % 2 == 0 ? null : i + ".25");
                ps.addBatch();
            }
            ps.executeBatch();
        }
        // This connection is never inserted into the saved list; it is built and connected
        // directly, without the tree.
        ConnectionObject con = TestDb.connectionObject("t_dialogs_dump");
        con.setDecodedPsswd(TestDb.PASSWORD.toCharArray());
        con.connect();

        File tbFile = File.createTempFile("t_dialogs_tb", ".sql");
        tbFile.deleteOnExit();
        TestFrame.onEdt(() -> {
            // The dump is written in UTF-8 and read back as UTF-8 below, so the Müller text must
            // survive both steps.
            DumpTbJDialog d = new DumpTbJDialog(frame, con, "t_dialogs_src", "data", "UTF-8");
            d.tFile.setText(tbFile.getPath());
            TestFrame.click(d, "Dump");
            return null;
        });
        String dump = new String(Files.readAllBytes(tbFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(dump.contains("LOCK TABLES `data` WRITE;") && dump.trim().endsWith("UNLOCK TABLES;"));
        load(dump, "t_dialogs_tb");
        // Rows are compared in order as strings, so lost escaping, a changed NULL or a missing row
        // shows up as a mismatch.
        assertEquals(rows("t_dialogs_src", "data"), rows("t_dialogs_tb", "data"));

        File dbFile = File.createTempFile("t_dialogs_db", ".sql");
        dbFile.deleteOnExit();
        TestFrame.onEdt(() -> {
            DumpDbJDialog d = new DumpDbJDialog(frame, con, "t_dialogs_src");
            d.tFile.setText(dbFile.getPath());
            TestFrame.click(d, "Dump");
            return null;
        });
        load(new String(Files.readAllBytes(dbFile.toPath()), StandardCharsets.UTF_8), "t_dialogs_db");
        // 5203 is the number of rows inserted above.
        assertEquals(5203, rows("t_dialogs_db", "data").size());
        assertEquals(rows("t_dialogs_src", "data"), rows("t_dialogs_db", "data"));
        assertEquals(rows("t_dialogs_src", "other one"), rows("t_dialogs_db", "other one"));
        con.disconnect(true);
    }

    private static boolean selected(DbTree tree, int depth, String name) {
        TreePath path = tree.getSelectionPath();
        // getPathCount includes the root; with no selection this returns false, so waitFor keeps
        // polling.
        return path != null && path.getPathCount() == depth && name.equals(path.getLastPathComponent().toString());
    }

    private static void load(String dump, String db) throws Exception {
        // The connection opens with the new database as its default, so unqualified table names in
        // the dump are created there; allowMultiQueries lets the whole dump run in a single
        // execute.
        TestDb.exec("create database " + db + " character set utf8mb4");
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + TestDb.HOST + ":" + TestDb.PORT + "/" + db
                + "?useSSL=false&allowMultiQueries=true&characterEncoding=UTF-8", TestDb.USER, TestDb.PASSWORD);
                Statement st = c.createStatement()) {
            st.execute(dump);
        }
    }

    private static List<String> rows(String db, String table) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Connection c = TestDb.jdbc(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select * from `" + db + "`.`" + table + "` order by 1, 2")) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // getString returns null for SQL NULL, and append writes it as the text
                    // "null".
                    row.append(rs.getString(i)).append('|');
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
