/*
 * Tests the SQL marks through the real menu and its dialogs. Before each test configs/sqlmarks.xml
 * is replaced by a fixture in which folder F1 holds mark m1 and folder F2 is empty; after each
 * test the saved bytes are written back, and the menu is reloaded both times. Actions that raise a
 * dialog go through open, which queues the action on the event thread and polls for the new
 * window. check then compares a compact form of the XML file and of the menu with a string such as
 * "F1[m1;]F2[]".
 */
package garvoro;

import static garvoro.TestDb.value;
import static garvoro.TestFrame.click;
import static garvoro.TestFrame.find;
import static garvoro.TestFrame.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.settings.ApplicationSettings;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SqlmarkObject;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.SqlmarkTree;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.menu.MainJMenu;
import garvoro.ui.menu.SqlmarksMenu;

/** The SQL marks through the real SQL marks menu and its dialogs. */
public class SqlmarksTest {

    /**
     * Relative path, resolved against the working directory the tests run in.
     */
    private static final Path XML = Paths.get("configs/sqlmarks.xml");
    /**
     * SQL of mark m1; the run test executes it against a fresh t_sqlmarks database and counts the
     * rows it inserts.
     */
    private static final String SQL = "insert into t_sqlmarks.t values (7)";
    private MainJFrame frame;
    private SqlmarksMenu menu;
    /**
     * Original file content, written back in tearDown.
     */
    private byte[] saved;

    @Before
    public void setUp() throws Exception {
        frame = TestFrame.frame();
        saved = Files.readAllBytes(XML);
        Files.write(XML, ("<SQLMARKS><FOLDER id=\"F1\"><ITEM id=\"m1\" val=\"" + SQL
                + "\" desc=\"\"/></FOLDER><FOLDER id=\"F2\"/></SQLMARKS>").getBytes("UTF-8"));
        // The menu is reloaded after the fixture is written so that it shows F1 and F2.
        menu = onEdt(() -> ((MainJMenu) frame.getJMenuBar()).getSqlMarksMenu());
        onEdt(() -> { menu.reload(); return null; });
    }

    @After
    public void tearDown() throws Exception {
        // Restoring and then reloading leaves both the file and the menu as they were before the
        // test.
        Files.write(XML, saved);
        onEdt(() -> { menu.reload(); return null; });
    }

    @Test
    public void addRefusesUsedNameThenAddsIntoFolder() throws Exception {
        JDialog add = open(menu::addSqlmark);
        onEdt(() -> {
            // F1 becomes the target folder; the name m1 already exists there, so Create is
            // refused.
            select(find(add, SqlmarkTree.class), "F1");
            return fill(add, "m1", "select 2");
        });
        JDialog refused = open(() -> click(add, "Create"));
        assertTrue(message(refused).contains("already used"));
        // After the message is dismissed the same add dialog is filled again with a free name, and
        // Create closes it.
        answer(refused, null);
        onEdt(() -> click(fill(add, "m2", "select 2"), "Create"));
        check("F1[m1;m2;]F2[]");
        assertFalse(add.isShowing());
    }

    @Test
    public void manageInsertEditCopyMoveUpDownFolderDelete() throws Exception {
        JDialog mng = open(menu::manageSqlmarks);
        // The steps are chained with &&, so each one runs only if the previous returned true; sel
        // always returns true.
        onEdt(() -> sel(mng, "F2") && click(mng, "New") && click(fill(mng, "m3", "select 3"), "Create"));
        check("F1[m1;]F2[m3;]");

        // Edit keeps the name, so the structure is unchanged and only the file shows the new SQL.
        JDialog edit = open(() -> { sel(mng, "m3"); click(mng, "Edit"); });
        onEdt(() -> click(fill(edit, "m3", "select 33"), "Edit"));
        check("F1[m1;]F2[m3;]");
        assertTrue(new String(Files.readAllBytes(XML), "UTF-8").contains("select 33"));

        JDialog copy = open(() -> { sel(mng, "m3"); click(mng, "Copy"); });
        onEdt(() -> click(fill(copy, "m4", "select 4"), "Create"));
        check("F1[m1;]F2[m3;m4;]");

        JDialog move = open(() -> { sel(mng, "m4"); click(mng, "Move"); });
        // The move dialog has its own tree, where F1 is picked as the destination.
        onEdt(() -> { select(find(move, SqlmarkTree.class), "F1"); return click(move, "Move"); });
        check("F1[m1;m4;]F2[m3;]");

        onEdt(() -> sel(mng, "m4") && click(mng, "Up"));
        check("F1[m4;m1;]F2[m3;]");
        // Down acts on m4, which is still selected after Up.
        onEdt(() -> click(mng, "Down"));
        check("F1[m1;m4;]F2[m3;]");

        // Row 0 of the manage tree is selected, the input box is answered with F3, and the new
        // folder is added after F2.
        answer(open(() -> { find(mng, SqlmarkTree.class).setSelectionRow(0); click(mng, "New folder"); }), "F3");
        check("F1[m1;m4;]F2[m3;]F3[]");

        // Answering the confirmation with the first option lets the delete go ahead.
        answer(open(() -> { sel(mng, "m3"); click(mng, "Delete"); }), null);
        check("F1[m1;m4;]F2[]F3[]");
        // The manage dialog stays open through all steps, so it is disposed here.
        onEdt(() -> { mng.dispose(); return null; });
    }

    @Test
    public void clickPutsSqlIntoConsoleAndRunsItWhenSet() throws Exception {
        TestDb.exec("drop database if exists t_sqlmarks", "create database t_sqlmarks",
                "create table t_sqlmarks.t (i int)");
        // Connects with the test password and makes this connection current in the tree, so the
        // clicked mark runs on t_sqlmarks.
        ConnectionObject con = TestDb.connectionObject("t_sqlmarks");
        con.setDecodedPsswd(TestDb.PASSWORD.toCharArray());
        con.connect();
        ApplicationSettings settings = frame.getApplicationSettings();
        Properties props = FileUtils.loadPopertiesFromFile("props/client.properties", false);
        // The test changes exeMark on this same Properties object between the two clicks.
        settings.setProperties(props);
        DbTree tree = (DbTree) frame.getDbTree();
        try {
            onEdt(() -> { tree.getModel().setCurrentConnection(con); return null; });
            // Item 0 of submenu F1 is m1.
            JMenuItem m1 = onEdt(() -> ((JMenu) item(menu, "F1")).getItem(0));
            JTextArea console = (JTextArea) frame.getSqlWindow();

            // With exeMark false a click appends the SQL to the console after a newline and
            // selects it, but nothing is run, so the count stays 0; with true the same click runs
            // it and the count becomes 1.
            props.put("exeMark", "false");
            onEdt(() -> { m1.doClick(); return null; });
            assertEquals(SQL, onEdt(console::getSelectedText));
            assertTrue(onEdt(console::getText).endsWith("\n" + SQL));
            assertEquals("0", value("select count(*) from t_sqlmarks.t"));

            props.put("exeMark", "true");
            onEdt(() -> { m1.doClick(); return null; });
            assertEquals("1", value("select count(*) from t_sqlmarks.t"));
        } finally {
            // Runs even when an assertion fails: reloads the settings, clears the current
            // connection, disconnects and drops the database.
            settings.setProperties(FileUtils.loadPopertiesFromFile("props/client.properties", false));
            onEdt(() -> { tree.getModel().setCurrentConnection(null); return null; });
            con.disconnect(true);
            TestDb.exec("drop database t_sqlmarks");
        }
    }

    /** Runs the action on the event thread and returns the dialog it opens. */
    private static JDialog open(Runnable action) throws Exception {
        // A dialog counts as the opened one only if it is showing and absent from this snapshot;
        // polling stops after 200 rounds of 50 ms, and the dialog is returned after a further 100
        // ms.
        List<Window> before = Arrays.asList(Window.getWindows());
        SwingUtilities.invokeLater(action);
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !before.contains(w)) {
                    Thread.sleep(100);
                    return (JDialog) w;
                }
            }
        }
        throw new AssertionError("no dialog opened");
    }

    private static String message(JDialog d) throws Exception {
        return onEdt(() -> String.valueOf(find(d, JOptionPane.class).getMessage()));
    }

    /** Answers a message, confirm or input box with its first option. */
    private static void answer(JDialog d, Object input) throws Exception {
        onEdt(() -> {
            JOptionPane pane = find(d, JOptionPane.class);
            if (input != null) {
                pane.setInputValue(input);
            }
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    /**
     * Fills the first text field and text area found, and returns the dialog so calls can be
     * chained.
     */
    private static JDialog fill(JDialog d, String name, String value) {
        find(d, JTextField.class).setText(name);
        find(d, JTextArea.class).setText(value);
        return d;
    }

    private static boolean sel(JDialog d, String name) {
        return select(find(d, SqlmarkTree.class), name);
    }

    /**
     * Walks the tree in preorder and selects every node whose mark name, or whose plain user
     * object, equals name, so the last match wins; always returns true.
     */
    private static boolean select(SqlmarkTree tree, String name) {
        Enumeration<?> nodes = tree.getRoot().preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object o = node.getUserObject();
            if (name.equals(o instanceof SqlmarkObject ? ((SqlmarkObject) o).getName() : o)) {
                tree.setSelectionPath(new TreePath(node.getPath()));
            }
        }
        return true;
    }

    private static Component item(JMenu m, String text) {
        for (Component c : m.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return c;
            }
        }
        // Null when no item has that text.
        return null;
    }

    /** configs/sqlmarks.xml holds the folders and marks, and the menu ends with them. */
    private void check(String expected) throws Exception {
        String file = null;
        String shown = null;
        for (int i = 0; i < 50; i++) {
            // Read on the event thread, which writes the file, so a half-written file is never read.
            file = onEdt(() -> rep(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(XML.toFile())
                    .getDocumentElement()));
            shown = onEdt(() -> rep(menu));
            if (expected.equals(file) && shown.endsWith(expected)) {
                return;
            }
            Thread.sleep(100);
        }
        assertEquals(expected, file);
        assertTrue(shown, shown.endsWith(expected));
    }

    /**
     * Writes folders as id[...] recursively and items as id; while skipping other nodes such as
     * whitespace text, so the fixture gives "F1[m1;]F2[]".
     */
    private static String rep(Node parent) {
        StringBuilder sb = new StringBuilder();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("FOLDER".equals(n.getNodeName())) {
                sb.append(((Element) n).getAttribute("id")).append('[').append(rep(n)).append(']');
            } else if ("ITEM".equals(n.getNodeName())) {
                sb.append(((Element) n).getAttribute("id")).append(';');
            }
        }
        return sb.toString();
    }

    /**
     * Same format built from the menu; JMenu is tested first because it is also a JMenuItem.
     */
    private static String rep(JMenu menu) {
        StringBuilder sb = new StringBuilder();
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                sb.append(((JMenu) c).getText()).append('[').append(rep((JMenu) c)).append(']');
            } else if (c instanceof JMenuItem) {
                sb.append(((JMenuItem) c).getText()).append(';');
            }
        }
        // check uses endsWith because the menu has other entries before the folders.
        return sb.toString();
    }
}
