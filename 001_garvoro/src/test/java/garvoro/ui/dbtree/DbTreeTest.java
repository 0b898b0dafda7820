/*
 * Drives the real main frame's database tree against MariaDB. Setup creates t_tree_a with tables a
 * and b, and t_tree_b to be dropped; it stores one connection, "tree", and refreshes the tree on
 * the event thread. The frame, the tree and the connection's state are shared by all tests, so
 * helpers such as connected and disconnect first bring the connection to a known state instead of
 * relying on test order. Each dialog is answered by an onDialog handler registered before the
 * action that opens it. Swing state is read and changed through onEdt, and waitFor polls for work
 * that finishes later.
 */
package garvoro.ui.dbtree;

import static garvoro.TestDb.value;
import static garvoro.TestFrame.click;
import static garvoro.TestFrame.find;
import static garvoro.TestFrame.onDialog;
import static garvoro.TestFrame.onEdt;
import static garvoro.TestFrame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.TestDb;
import garvoro.TestFrame;
import garvoro.cmd.sql.ConnectionsDoc;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.PopupNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.dialog.ConnectionsJDialog;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.SqlTable;

/** Connections, databases and tables through the real tree, its controller, popups and the connections dialog, against MariaDB. */
public class DbTreeTest {

    private static final String DB = "t_tree_a";
    private static final String DB_DROP = "t_tree_b";
    private static MainJFrame frame;
    private static DbTree tree;

    @BeforeClass
    public static void openTree() throws Exception {
        TestDb.exec("drop database if exists " + DB, "drop database if exists " + DB_DROP, "create database " + DB,
                "create database " + DB_DROP, "create table " + DB + ".a (id int primary key, name varchar(10))",
                "insert into " + DB + ".a values (1, 'x'), (2, 'y'), (3, 'z')", "create table " + DB + ".b (id int)");
        // Seeded from an empty list rather than from existing entries; later assertions expect
        // "tree" as the first and, at the end, the only connection.
        new ConnectionsDoc(new ArrayList<>()).insertObj(TestDb.connectionObject("tree"));
        frame = TestFrame.frame();
        tree = (DbTree) frame.getDbTree();
        onEdt(() -> {
            tree.refreshTree();
            return null;
        });
    }

    @AfterClass
    public static void dropDbs() throws Exception {
        TestDb.exec("drop database if exists " + DB, "drop database if exists " + DB_DROP);
    }

    @Test
    public void connectionsDialogAddsMovesAndDeletesAndTheTreeFollows() throws Exception {
        // The handler for the login dialog is registered before New is clicked, since New opens
        // that dialog.
        manageConnections(d -> {
            onDialog(login -> {
                field(login, "Alias").setText("tree2");
                field(login, "Login").setText(TestDb.USER);
                field(login, "Password").setText("secret");
                field(login, "Server").setText(TestDb.HOST);
                field(login, "Port").setText(TestDb.PORT);
                click(login, "Save");
            });
            // invokeLater rather than onEdt, so the test thread can go on to waitFor while the
            // login dialog opened by New is up.
            SwingUtilities.invokeLater(() -> click(d, "New"));
            waitFor(() -> table(d).getRowCount() == 2);
            // Up moves the new second row to the top; the assertion after the dialog closes shows
            // that the tree follows this order.
            onEdt(() -> click(d, "Up"));
            assertEquals("tree2", onEdt(() -> table(d).getValueAt(0, 0)));
        });
        assertEquals("[tree2, tree]", connectionNames());
        // Passwords are keyed by host, user and alias joined with dots.
        String stored = psswd(TestDb.HOST + "." + TestDb.USER + ".tree2");
        // The stored value is encoded, so it differs from the plain text, yet it is not empty.
        assertNotEquals("secret", stored);
        assertTrue(stored.length() > 0);
        // an edited alias keeps the stored password under its new key; an empty one is refused
        // and the dialog stays open with the edits
        boolean[] keptOpen = { false };
        manageConnections(d -> {
            onDialog(login -> {
                field(login, "Alias").setText("");
                // The empty alias is refused with a message, so this handler, registered before
                // Update is clicked, answers it with OK. Then, on a later event, it records
                // whether the login dialog is still up and retries with "tree3".
                onDialog(msg -> {
                    click(msg, "OK");
                    SwingUtilities.invokeLater(() -> {
                        keptOpen[0] = login.isShowing();
                        field(login, "Alias").setText("tree3");
                        click(login, "Update");
                    });
                });
                click(login, "Update");
            });
            // Edit opens the modal login dialog, so it is queued with invokeLater.
            SwingUtilities.invokeLater(() -> {
                table(d).setRowSelectionInterval(0, 0);
                click(d, "Edit");
            });
            waitFor(() -> "tree3".equals(table(d).getValueAt(0, 0)));
        });
        assertTrue(keptOpen[0]);
        assertEquals("[tree3, tree]", connectionNames());
        // The encoded value moves unchanged to the key of the new alias, and the old key is gone.
        assertEquals(stored, psswd(TestDb.HOST + "." + TestDb.USER + ".tree3"));
        assertEquals(null, psswd(TestDb.HOST + "." + TestDb.USER + ".tree2"));
        manageConnections(d -> {
            onEdt(() -> {
                table(d).setRowSelectionInterval(0, 0);
                return click(d, "Delete");
            });
            assertEquals(1, (int) onEdt(() -> table(d).getRowCount()));
        });
        // Deleting the connection also removes its stored password.
        assertEquals("[tree]", connectionNames());
        assertEquals(null, psswd(TestDb.HOST + "." + TestDb.USER + ".tree3"));
    }

    @Test
    public void wrongPasswordIsReportedAndTheRightOneListsTheDatabases() throws Exception {
        ConnectionNode conn = connectionNode();
        // Starts from a disconnected state, so the double click prompts for a password.
        disconnect(conn);
        doubleClick(conn, "wrong");
        // The server's refusal appears in the log's error view, while the connection stays down
        // with no database nodes.
        waitFor(() -> frame.getLogPanel().getLogErrView().getText().contains("Access denied"));
        assertFalse(conn.getUserObject().isConnected());
        assertEquals(0, conn.getChildCount());
        doubleClick(conn, TestDb.PASSWORD);
        waitFor(() -> databaseNode(conn, DB) != null);
    }

    /**
     * A failing test is cut off after 30 seconds.
     */
    @Test(timeout = 30000)
    public void anEmptyPromptAnswerConnectsWithTheStoredPassword() throws Exception {
        ConnectionNode conn = connectionNode();
        disconnect(conn);
        ConnectionsDoc doc = new ConnectionsDoc();
        // Stores the encoded right password on row 0 so that an empty answer at the prompt falls
        // back to it. The finally block removes it again so that the other tests are still
        // prompted.
        doc.updateObj(0, conn.getUserObject(), doc.encodePsswd(TestDb.PASSWORD.toCharArray()));
        try {
            doubleClick(conn, "");
            waitFor(() -> databaseNode(conn, DB) != null);
        } finally {
            doc.updateObj(0, conn.getUserObject(), null);
        }
    }

    @Test
    public void selectingADatabaseAndATableFillsThePanes() throws Exception {
        TableNode a = table("a");
        select(a);
        // Table a has two columns, id and name.
        waitFor(() -> frame.getTabPanel().getColNamesOfCurrentTable().size() == 2);
        // The tables pane lists one row for each table node of the database.
        assertEquals(a.getDatabaseNode().getChildCount(), (int) onEdt(() -> frame.getTabPanel().getTablesPane().getContent().getRowCount()));
        assertEquals(DB, frame.getCurrentConnection().getLastSelectedDb());
        assertEquals("a", frame.getCurrentConnection().getLastSelectedTb());
    }

    @Test
    public void tableActionsFromThePopup() throws Exception {
        TableNode a = table("a");
        // Each pair is a popup item and a column its result must show in the SQL pane's table:
        // Msg_type for the maintenance statements, Create Table for show create table.
        for (String[] action : new String[][] { { "Analyze table", "Msg_type" }, { "Optimize table", "Msg_type" },
                { "Check table", "Msg_type" }, { "Repair table", "Msg_type" }, { "Show create table", "Create Table" } }) {
            popup(a, action[0]);
            assertTrue(action[0], onEdt(() -> sqlTable().getColNames()).contains(action[1]));
        }
        String[] message = new String[1];
        // Registered before Row count, which shows the count in a message dialog.
        onDialog(d -> {
            message[0] = String.valueOf(find(d, JOptionPane.class).getMessage());
            click(d, "OK");
        });
        popup(a, "Row count");
        // Three is the number of rows inserted into a at setup.
        assertEquals("Rows count: 3", message[0]);
        // The first truncate is answered by closing the dialog, which keeps the rows; only the
        // answer Yes below empties the table.
        TestFrame.closeDialog();
        popup(a, "Truncate table");
        assertEquals("3", value("select count(*) from " + DB + ".a"));
        TestFrame.clickInDialog("Yes");
        popup(a, "Truncate table");
        assertEquals("0", value("select count(*) from " + DB + ".a"));
        // After the truncate, the data pane of the selected table is emptied.
        waitFor(() -> frame.getTabPanel().getTabDataPane().getContent().getRowCount() == 0);
        // Inserted behind the program's back, so the data pane shows it only after Refresh
        // reloads.
        TestDb.exec("insert into " + DB + ".a values (4, 'w')");
        popup(a, "Refresh");
        waitFor(() -> frame.getTabPanel().getTabDataPane().getContent().getRowCount() == 1);
        // Kept before b is dropped, to check afterwards that only a's node remains under the
        // database.
        DatabaseNode db = a.getDatabaseNode();
        TestFrame.closeDialog();
        popup(table("b"), "Drop table");
        // As with truncate, closing the confirmation keeps table b, and Yes drops it and removes
        // its node.
        assertEquals("1", value("select count(*) from information_schema.tables where table_schema = '" + DB + "' and table_name = 'b'"));
        TestFrame.clickInDialog("Yes");
        popup(table("b"), "Drop table");
        assertEquals("0", value("select count(*) from information_schema.tables where table_schema = '" + DB + "' and table_name = 'b'"));
        assertEquals("[a]", onEdt(() -> Arrays.toString(names(db))));
    }

    @Test
    public void dropDatabaseAfterConfirmation() throws Exception {
        ConnectionNode conn = connected();
        DatabaseNode db = databaseNode(conn, DB_DROP);
        // Answering No and then closing the dialog both keep the database; only Yes drops it and
        // removes its node from the tree.
        TestFrame.clickInDialog("No");
        popup(db, "Drop database");
        assertEquals("1", value("select count(*) from information_schema.schemata where schema_name = '" + DB_DROP + "'"));
        TestFrame.closeDialog();
        popup(db, "Drop database");
        assertEquals("1", value("select count(*) from information_schema.schemata where schema_name = '" + DB_DROP + "'"));
        TestFrame.clickInDialog("Yes");
        popup(db, "Drop database");
        assertEquals("0", value("select count(*) from information_schema.schemata where schema_name = '" + DB_DROP + "'"));
        assertEquals(null, databaseNode(conn, DB_DROP));
    }

    @Test
    public void disconnectAndReconnectFromThePopup() throws Exception {
        ConnectionNode conn = connected();
        disconnect(conn);
        // Disconnecting leaves the frame with no current connection.
        assertEquals(null, frame.getCurrentConnection());
        // Connect from the popup prompts for the password like a double click does, so the prompt
        // is answered first.
        onDialog(d -> {
            find(d, JPasswordField.class).setText(TestDb.PASSWORD);
            click(d, "Ok");
        });
        popup(conn, "Connect");
        waitFor(() -> databaseNode(conn, DB) != null);
        assertTrue(conn.getUserObject().isConnected());
        // the new session has no database yet: selecting one must switch to it
        select(table("a"));
        waitFor(() -> frame.getTabPanel().getColNamesOfCurrentTable().size() == 2);
    }

    // ------------------------------------------------------------------ helpers

    private interface DialogWork {
        void run(ConnectionsJDialog d) throws Exception;
    }

    /** Opens the dialog as the menu does, runs the work in it, closes it and waits for the tree. */
    private static void manageConnections(DialogWork work) throws Exception {
        // The dialog is modal, so it is opened with invokeLater, and the test thread finds it by
        // scanning the showing windows.
        SwingUtilities.invokeLater(frame::manageConnections);
        ConnectionsJDialog[] dialog = new ConnectionsJDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // If several windows match, the last one seen is kept.
                if (w instanceof ConnectionsJDialog && w.isShowing()) {
                    dialog[0] = (ConnectionsJDialog) w;
                }
            }
            return dialog[0] != null;
        });
        work.run(dialog[0]);
        onEdt(() -> click(dialog[0], "Close"));
        // the frame refreshes the tree in the same event, before this one
        onEdt(() -> null);
    }

    /** The text field of the label in the LoginJDialog. */
    private static JTextField field(Container c, String label) {
        // Searches depth first for the label with this text and returns the field it labels; a
        // JPasswordField is a JTextField, so "Password" works too. Returns null when no label
        // matches.
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && label.equals(((JLabel) child).getText())) {
                return (JTextField) ((JLabel) child).getLabelFor();
            }
            JTextField f = child instanceof Container ? field((Container) child, label) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static javax.swing.JTable table(ConnectionsJDialog d) {
        return d.getConnectionsJTable();
    }

    /** The stored (encoded) password of the key. */
    private static String psswd(String key) throws Exception {
        Properties p = new Properties();
        // Reads the file directly on each call; the result is null when the key is absent.
        try (FileInputStream in = new FileInputStream("configs/psswds.properties")) {
            p.load(in);
        }
        return p.getProperty(key);
    }

    private static String connectionNames() throws Exception {
        return onEdt(() -> Arrays.toString(names((DefaultMutableTreeNode) tree.getModel().getRoot())));
    }

    private static String[] names(DefaultMutableTreeNode node) {
        String[] names = new String[node.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = node.getChildAt(i).toString();
        }
        return names;
    }

    private static ConnectionNode connectionNode() throws Exception {
        // The first child of the root, which setup and the first test leave as the "tree"
        // connection.
        return onEdt(() -> (ConnectionNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0));
    }

    /** The connection, connected with the right password when it is not. */
    private static ConnectionNode connected() throws Exception {
        ConnectionNode conn = connectionNode();
        // Double clicks only when the connection is down, then waits for the test database to be
        // listed.
        if (!conn.getUserObject().isConnected()) {
            doubleClick(conn, TestDb.PASSWORD);
            waitFor(() -> databaseNode(conn, DB) != null);
        }
        return conn;
    }

    private static DatabaseNode databaseNode(ConnectionNode conn, String name) throws Exception {
        return onEdt(() -> {
            for (int i = 0; i < conn.getChildCount(); i++) {
                if (name.equals(((DatabaseNode) conn.getChildAt(i)).getDatabaseName())) {
                    return (DatabaseNode) conn.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** Selects the database, waits until that has listed its tables anew, and returns the table's node. */
    private static TableNode table(String name) throws Exception {
        DatabaseNode db = databaseNode(connected(), DB);
        // The first child, remembered so that the table nodes can be known to be rebuilt once the
        // first child is a different object, and stale nodes are not returned.
        Object before = onEdt(() -> db.getChildCount() > 0 ? db.getFirstChild() : null);
        // Reselects only when the database is not already selected; setting the same path again
        // fires no selection change, so its children would never be replaced and the wait would
        // time out.
        if (onEdt(() -> !new TreePath(db.getPath()).equals(tree.getSelectionPath()))) {
            select(db);
            waitFor(() -> db.getChildCount() > 0 && db.getFirstChild() != before);
        }
        waitFor(() -> Arrays.asList(names(db)).contains(name));
        // Looked up by name, since the tree decides the order of the tables.
        return onEdt(() -> (TableNode) db.getChildAt(Arrays.asList(names(db)).indexOf(name)));
    }

    private static void select(DefaultMutableTreeNode node) throws Exception {
        onEdt(() -> {
            tree.setSelectionPath(new TreePath(node.getPath()));
            return null;
        });
    }

    /** A double click on the connection, answering the password prompt with the password. */
    private static void doubleClick(ConnectionNode conn, String password) throws Exception {
        select(conn);
        // The handler goes first because the double click opens the password prompt.
        onDialog(d -> {
            find(d, JPasswordField.class).setText(password);
            click(d, "Ok");
        });
        onEdt(() -> {
            // A left-button press with a click count of 2, sent straight to the tree on the event
            // thread after the connection has been selected.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2,
                    false, MouseEvent.BUTTON1));
            return null;
        });
    }

    private static void disconnect(ConnectionNode conn) throws Exception {
        if (conn.getUserObject().isConnected()) {
            popup(conn, "Disconnect");
            // Disconnecting completes later, so this waits both for the flag to clear and for the
            // database nodes to be removed.
            waitFor(() -> !conn.getUserObject().isConnected() && conn.getChildCount() == 0);
        }
    }

    /** Selects the node and clicks the item of its popup. */
    private static void popup(DefaultMutableTreeNode node, String item) throws Exception {
        select(node);
        onEdt(() -> {
            // Builds a fresh popup for the node without showing it and clicks every item whose
            // text matches; when none matches, nothing happens.
            for (Component c : ((PopupNode) node).createPopup(0, 0).getComponents()) {
                if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
                    ((JMenuItem) c).doClick();
                }
            }
            return null;
        });
    }

    private static SqlTable sqlTable() {
        // The result table of the SQL pane, where the popup's table actions show their output.
        return frame.getTabPanel().getTabFromSqlPane().getContent();
    }
}
