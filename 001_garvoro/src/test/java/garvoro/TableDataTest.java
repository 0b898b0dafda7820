/*
 * Tests the table data pane by calling its paging, sort, edit, search and column actions and
 * comparing the rows it shows with the database. The class setup fills t with 30 rows, where row i
 * is (i, 'ri', 31 - i), and creates nopk, a table without a primary key that has a bit column. It
 * then sets the page size to 10 and selects t in the tree. Before each test open reloads t from
 * offset 0. Most checks use ids, which returns the first and last id on the page.
 */
package garvoro;

import static garvoro.TestDb.value;
import static garvoro.TestFrame.click;
import static garvoro.TestFrame.find;
import static garvoro.TestFrame.onDialog;
import static garvoro.TestFrame.onEdt;
import static garvoro.TestFrame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SortableTablePanel;
import garvoro.ui.table.TableDataTable;

/** Table data through the Content of table pane, with the table t (id 1..30, n = 31 - id) selected in the tree. */
public class TableDataTest {

    private static final String DB = "t_tables_a";
    private static MainJFrame frame;
    private static SortableTablePanel pane;
    private static TableDataTable table;

    @BeforeClass
    public static void connectAndSelectTable() throws Exception {
        // Builds (1,'r1',30),(2,'r2',29) up to (30,'r30',1), so n = 31 - id.
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            rows.append(i > 1 ? "," : "").append("(").append(i).append(",'r").append(i).append("',").append(31 - i).append(")");
        }
        TestDb.exec("drop database if exists " + DB, "create database " + DB,
                "create table " + DB + ".t (id int primary key, name varchar(20), n int)",
                "insert into " + DB + ".t values " + rows, "create table " + DB + ".nopk (a int, b varchar(5), c int, f bit(1))",
                "insert into " + DB + ".nopk values (1, 'x', 2, b'0')");
        frame = TestFrame.frame();
        pane = frame.getTabPanel().getTabDataPane();
        table = pane.getContent();
        onEdt(() -> {
            // The limit is set before t is selected, so the first load already shows 10 rows,
            // which waitFor checks.
            pane.setHowManyLimit(10);
            return null;
        });
        DatabaseNode db = TestFrame.selectDatabase("tables", DB);
        DbTree tree = (DbTree) frame.getDbTree();
        onEdt(() -> {
            // The tables are searched for t because the test does not assume their order under the
            // database node.
            for (int i = 0; i < 2; i++) {
                if ("t".equals(((TableNode) db.getChildAt(i)).getTableName())) {
                    tree.setSelectionPath(new TreePath(((TableNode) db.getChildAt(i)).getPath()));
                }
            }
            return null;
        });
        waitFor(() -> table.getRowCount() == 10);
    }

    @AfterClass
    public static void dropDb() throws Exception {
        TestDb.exec("drop database if exists " + DB);
    }

    /** Each test starts on the first page of t, unsorted and unfiltered, all columns shown. */
    @Before
    public void openT() throws Exception {
        open("t");
    }

    @Test
    public void pagesWithTheLimit() throws Exception {
        // Ten rows per page: the first page holds ids 1 to 10, the next 11 to 20, and the last 21
        // to 30.
        assertEquals("1,10", ids());
        onEdt(() -> { pane.next(); return null; });
        assertEquals("11,20", ids());
        onEdt(() -> { pane.last(); return null; });
        assertEquals("21,30", ids());
        onEdt(() -> { pane.previous(); return null; });
        assertEquals("11,20", ids());
        onEdt(() -> { pane.first(); return null; });
        assertEquals("1,10", ids());
    }

    @Test
    public void headerClickSortsAscendingThenDescending() throws Exception {
        // Column 2 is n. Ascending n starts at n 1, which is id 30, and its page ends at id 21;
        // descending n starts at n 30, id 1.
        clickHeader(2);
        assertEquals("30,21", ids());
        clickHeader(2);
        assertEquals("1,10", ids());
        // the sort stays while paging
        onEdt(() -> { pane.next(); return null; });
        assertEquals("11,20", ids());
    }

    @Test
    public void insertUpdateDeleteAndCommit() throws Exception {
        onEdt(() -> {
            // The new row follows the ten rows shown, at index 10; the apostrophe in the value has
            // to survive the insert.
            pane.insert();
            table.setValueAt("31", 10, 0);
            table.setValueAt("it's new", 10, 1);
            pane.commit();
            return null;
        });
        assertEquals("it's new", value("select name from " + DB + ".t where id = 31"));
        onEdt(() -> {
            // Row 1 holds id 2.
            pane.getRowHeader().setSelectedIndex(1);
            pane.update();
            table.setValueAt("changed", 1, 1);
            pane.commit();
            return null;
        });
        assertEquals("changed", value("select name from " + DB + ".t where id = 2"));
        assertEquals("changed", onEdt(() -> table.getValueAt(1, 1).toString()));
        // Registered before delete so its confirmation is answered OK.
        onDialog(d -> click(d, "OK"));
        onEdt(() -> {
            pane.getRowHeader().setSelectedIndices(new int[] { 0, 2 });
            pane.delete();
            return null;
        });
        assertEquals("0", value("select count(*) from " + DB + ".t where id in (1, 3)"));
        // With ids 1 and 3 gone the first page is 2, 4, 5 up to 12.
        assertEquals("2,12", ids());
        // Puts t back to its 30 original rows for the other tests.
        TestDb.exec("delete from " + DB + ".t where id = 31", "update " + DB + ".t set name = 'r2' where id = 2",
                "insert into " + DB + ".t values (1, 'r1', 30), (3, 'r3', 28)");
    }

    @Test
    public void rollbackDropsTheEdit() throws Exception {
        onEdt(() -> {
            pane.getRowHeader().setSelectedIndex(0);
            pane.update();
            table.setValueAt("zzz", 0, 1);
            pane.rollback();
            return null;
        });
        // After rollback the table is no longer editing and row 0 shows r1 again.
        assertFalse(onEdt(() -> table.insertingOrUpdating()));
        assertEquals("r1", onEdt(() -> table.getValueAt(0, 1).toString()));
        assertEquals("r1", value("select name from " + DB + ".t where id = 1"));
        // nothing pending: commit writes nothing
        onEdt(() -> { pane.commit(); return null; });
        assertEquals("r1", value("select name from " + DB + ".t where id = 1"));
    }

    @Test
    public void advancedSearchFiltersUntilCleared() throws Exception {
        // n <= 12 means id >= 19, so 12 rows: ids 19 to 28 on page one, then 29 and 30.
        search("`n` <= 12");
        assertEquals("19,28", ids());
        // paging keeps the filter
        onEdt(() -> { pane.next(); return null; });
        assertEquals("29,30", ids());
        // a wrong clause is reported and the filter stays
        onDialog(d -> {
            find(d, JTextArea.class).setText("no_such_column = 1");
            // Nested dialog handler: the error raised by the bad clause is confirmed, then the
            // search dialog is cancelled, so the filter is unchanged.
            onDialog(err -> { click(err, "OK"); click(d, "Cancel"); });
            click(d, "Search");
        });
        onEdt(() -> { pane.advancedSearch(); return null; });
        onEdt(() -> { pane.first(); return null; });
        assertEquals("19,28", ids());
        // An empty clause removes the filter.
        search("");
        assertEquals("1,10", ids());
    }

    @Test
    public void hiddenColumnStaysHiddenOnReload() throws Exception {
        onDialog(d -> {
            for (JCheckBox box : new ArrayList<JCheckBox>(boxes(d))) {
                // Every box except name stays checked, leaving id and n, so two columns.
                box.setSelected(!"name".equals(box.getText()));
            }
            click(d, "OK");
        });
        onEdt(() -> { pane.setVisibleColumns(); return null; });
        assertEquals(2, (int) onEdt(() -> table.getColumnCount()));
        onEdt(() -> { pane.next(); return null; });
        assertEquals(2, (int) onEdt(() -> table.getColumnCount()));
        assertEquals("11,20", ids());
        // another table shows all its columns
        open("nopk");
        assertEquals(4, (int) onEdt(() -> table.getColumnCount()));
    }

    @Test
    public void tableWithoutPrimaryKeyTakesInsertsOnly() throws Exception {
        open("nopk");
        onEdt(() -> {
            pane.getRowHeader().setSelectedIndex(0);
            // update is refused on a table without a primary key and the reason goes to the error
            // log.
            pane.update();
            return null;
        });
        assertFalse(onEdt(() -> table.insertingOrUpdating()));
        assertTrue(onEdt(() -> frame.getLogPanel().getLogErrView().getText()).contains("no primary key"));
        onEdt(() -> {
            pane.insert();
            // The new row is at index 1, after the one existing row; column 3 is the bit column f.
            table.setValueAt("2", 1, 0);
            table.setValueAt("1", 1, 3);
            pane.commit();
            return null;
        });
        assertEquals("2", value("select count(*) from " + DB + ".nopk"));
        // f + 0 returns the bit value as a number, so it can be compared with "1".
        assertEquals("1", value("select f + 0 from " + DB + ".nopk where a = 2"));
    }

    private static void open(String name) throws Exception {
        onEdt(() -> {
            table.getTableModel().setTableName(null);
            pane.setFromLimit(0);
            return pane.refreshTabDataPanel(frame.getCurrentConnection(), name);
        });
    }

    /**
     * The dialog handler is registered first and the search action then opens the dialog it
     * answers.
     */
    private static void search(String where) throws Exception {
        onDialog(d -> {
            find(d, JTextArea.class).setText(where);
            click(d, "Search");
        });
        onEdt(() -> { pane.advancedSearch(); return null; });
    }

    /**
     * Sends a synthetic click 2 pixels inside the header cell of the given column.
     */
    private static void clickHeader(int col) throws Exception {
        onEdt(() -> {
            Rectangle r = table.getTableHeader().getHeaderRect(col);
            table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                    r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** The first and last id shown. */
    private static String ids() throws Exception {
        return onEdt(() -> table.getValueAt(0, 0) + "," + table.getValueAt(table.getRowCount() - 1, 0));
    }

    /**
     * Collects check boxes from the whole container tree, depth first.
     */
    private static java.util.List<JCheckBox> boxes(java.awt.Container c) {
        java.util.List<JCheckBox> result = new ArrayList<JCheckBox>();
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JCheckBox) {
                result.add((JCheckBox) child);
            } else if (child instanceof java.awt.Container) {
                result.addAll(boxes((java.awt.Container) child));
            }
        }
        return result;
    }
}
