/*
 * Tests the SQL console by driving its real text area, toolbar buttons and keymap actions against
 * a scratch database with one two-column table t. Setup builds the database, selects t in the
 * database tree and waits until the tab panel has loaded its columns, because several actions read
 * the current table from there. Each test writes SQL or search text into the area on the event
 * thread, then checks the database with TestDb.value or reads the results table, log view or
 * highlighter.
 */
package garvoro;

import static garvoro.TestDb.value;
import static garvoro.TestFrame.click;
import static garvoro.TestFrame.find;
import static garvoro.TestFrame.onEdt;
import static garvoro.TestFrame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.SqlTable;
import garvoro.ui.sqlarea.SqlJTextArea;
import garvoro.ui.toolbar.SqlConsoleToolbar;

/** The SQL console through the real console, its toolbar and its key bindings, with a table selected in the tree. */
public class SqlConsoleTest {

    /**
     * Scratch database, recreated before the class runs and dropped after it.
     */
    private static final String DB = "t_console_a";
    private static MainJFrame frame;
    private static SqlJTextArea area;
    private static SqlConsoleToolbar bar;

    @BeforeClass
    public static void connectAndSelectTable() throws Exception {
        TestDb.exec("drop database if exists " + DB, "create database " + DB,
                "create table " + DB + ".t (id int, name varchar(20))");
        frame = TestFrame.frame();
        area = (SqlJTextArea) frame.getSqlWindow();
        bar = find(frame, SqlConsoleToolbar.class);
        // The database's first child is selected as the table, which is t because t is the only
        // table created.
        DatabaseNode db = TestFrame.selectDatabase("console", DB);
        DbTree tree = (DbTree) frame.getDbTree();
        onEdt(() -> {
            tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) db.getChildAt(0)).getPath()));
            return null;
        });
        // Two column names means the tab panel has finished loading t, so the insert actions below
        // can read the selected table.
        waitFor(() -> frame.getTabPanel().getColNamesOfCurrentTable().size() == 2);
    }

    @AfterClass
    public static void dropDb() throws Exception {
        TestDb.exec("drop database if exists " + DB);
    }

    @Test
    public void runButtonBatchesInsertsAndShowsTheLastSelect() throws Exception {
        // Emptying t first makes the count of 2 prove that both inserts ran.
        TestDb.exec("delete from " + DB + ".t");
        onEdt(() -> {
            area.setText("insert into " + DB + ".t values (1, 'a'); insert into " + DB + ".t values (2, 'b');"
                    + " select name from " + DB + ".t order by id");
            // The caret sits inside the first statement, yet Run still executes all three
            // statements; the results table then shows the final select, rows a and b.
            area.setCaretPosition(3);
            return click(bar, "Run");
        });
        assertEquals("2", value("select count(*) from " + DB + ".t"));
        assertEquals("a,b", onEdt(() -> column(sqlTable(), 0)));
        assertTrue(onEdt(() -> frame.getLogPanel().getLogSqlView().getText()).contains("insert into " + DB + ".t values (2, 'b')"));
    }

    @Test
    public void dropRunsOnlyAfterYes() throws Exception {
        TestDb.exec("create table " + DB + ".d (id int)");
        onEdt(() -> {
            area.setText("drop table " + DB + ".d");
            return null;
        });
        String count = "select count(*) from information_schema.tables where table_schema = '" + DB + "' and table_name = 'd'";
        // Both dialog helpers are called before the Run that raises the drop confirmation: the
        // first Run is dismissed and d survives (count 1), the second is answered Yes and d is
        // gone (count 0).
        TestFrame.closeDialog();
        onEdt(() -> click(bar, "Run"));
        assertEquals("1", value(count));
        TestFrame.clickInDialog("Yes");
        onEdt(() -> click(bar, "Run"));
        assertEquals("0", value(count));
    }

    @Test
    public void ctrlEnterRunsOnlyTheCaretLine() throws Exception {
        // t holds exactly one row, id 5, before the action runs.
        TestDb.exec("delete from " + DB + ".t", "insert into " + DB + ".t values (5, 'e')");
        onEdt(() -> {
            // With the caret at the end of the text it is on the insert line, so only the insert
            // runs: row 5 survives and the count becomes 2, where running both lines would leave
            // 1.
            area.setText("delete from " + DB + ".t\ninsert into " + DB + ".t values (9, 'z')");
            area.setCaretPosition(area.getText().length());
            // The Ctrl+Enter binding is taken from the area's keymap and invoked directly instead
            // of sending a key event.
            area.getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK))
                    .actionPerformed(new ActionEvent(area, ActionEvent.ACTION_PERFORMED, null));
            return null;
        });
        // Polled rather than asserted at once, since the row may not be visible as soon as the
        // action returns.
        waitFor(() -> "1".equals(value("select count(*) from " + DB + ".t where id = 9")));
        assertEquals("2", value("select count(*) from " + DB + ".t"));
    }

    @Test
    public void paramIsPromptedAndExplainShowsThePlan() throws Exception {
        // Registered before Run so the prompt raised for [db] receives the database name and OK,
        // turning the query into a count over t.
        TestFrame.onDialog(d -> {
            find(d, JTextField.class).setText(DB);
            click(d, "OK");
        });
        onEdt(() -> {
            area.setText("select count(*) as p_ok from [db].t");
            return click(bar, "Run");
        });
        assertTrue(onEdt(() -> sqlTable().getColNames()).contains("p_ok"));
        onEdt(() -> {
            area.setText("select * from " + DB + ".t");
            return click(bar, "Explain");
        });
        // select_type is one of MySQL's EXPLAIN columns, so its presence shows the plan was put in
        // the results table.
        assertTrue(onEdt(() -> sqlTable().getColNames()).contains("select_type"));
    }

    @Test
    public void searchNextPreviousHighlightAllAndClear() throws Exception {
        onEdt(() -> {
            // abc starts at 0, 6 (as ABC) and 12, so the match at 6 shows the search ignores case;
            // typing into the field marks the first match.
            area.setText("abc x ABC y abc");
            find(bar, JTextField.class).setText("abc");
            return null;
        });
        assertEquals("[0]", highlights());
        onEdt(() -> click(bar, "Next"));
        assertEquals("[6]", highlights());
        onEdt(() -> {
            area.getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0)).actionPerformed(null);
            return null;
        });
        assertEquals("[12]", highlights());
        onEdt(() -> click(bar, "Previous"));
        assertEquals("[6]", highlights());
        onEdt(() -> click(bar, "Highlight all"));
        assertEquals("[0, 6, 12]", highlights());
        // Clear removes every highlight and also empties the search field.
        onEdt(() -> click(bar, "Clear"));
        assertEquals("[]", highlights());
        assertEquals("", onEdt(() -> find(bar, JTextField.class).getText()));
    }

    @Test
    public void insertActionsUseTheSelectedDatabaseAndTable() throws Exception {
        assertEquals("t_console_a.t", insert("insTbNm"));
        assertEquals("t_console_a", insert("insDbNm"));
        assertEquals("select * from ", insert("insSlAll"));
        assertEquals("\nselect * from t where 1=1", insert("insSlQr"));
        assertEquals("\nSELECT `id`, `name` from `t`", insert("inSlCl"));
    }

    /**
     * Empties the area, parses the keystroke text stored under the given key in the frame's KBS
     * properties, runs the action bound to it and returns what it inserted.
     */
    private static String insert(String kbsKey) throws Exception {
        return onEdt(() -> {
            area.setText("");
            KeyStroke ks = KeyStroke.getKeyStroke(frame.getKBSProperties().getProperty(kbsKey));
            area.getKeymap().getAction(ks).actionPerformed(null);
            return area.getText();
        });
    }

    /**
     * The results table in the SQL tab.
     */
    private static SqlTable sqlTable() {
        return frame.getTabPanel().getTabFromSqlPane().getContent();
    }

    /**
     * Joins one column of every row with commas, for example rows a and b give "a,b"; an empty
     * table gives an empty string.
     */
    private static String column(SqlTable table, int col) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.getRowCount(); i++) {
            sb.append(i > 0 ? "," : "").append(table.getValueAt(i, col));
        }
        return sb.toString();
    }

    /**
     * Start offsets of all highlights in the area, in highlighter order, as a list string such as
     * "[0, 6, 12]", or "[]" when there are none.
     */
    private static String highlights() throws Exception {
        return onEdt(() -> {
            ArrayList<Integer> starts = new ArrayList<>();
            for (javax.swing.text.Highlighter.Highlight h : area.getHighlighter().getHighlights()) {
                starts.add(h.getStartOffset());
            }
            return starts.toString();
        });
    }
}
