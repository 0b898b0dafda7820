/*
 * Drives the application's main window through its real menu items and dialogs, and checks the
 * results in files, log views, settings and the window itself. menu finds an item by its visible
 * text anywhere in the menu tree and clicks it on the event thread. File choosers and dialogs are
 * answered ahead of time through the TestFrame helpers. Most tests share the one frame from
 * TestFrame.frame(), so tests that change props/client.properties save its bytes first and restore
 * both the file and the frame's settings in finally. Some tests need the database that TestDb
 * describes.
 */
package garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.settings.ApplicationSettings;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.LogPanel;
import garvoro.ui.panel.ProcessItemPanel;
import garvoro.ui.panel.ProcessView;
import garvoro.ui.panel.Task;
import garvoro.ui.sqlarea.SqlConsolePanel;

/** The main window through the real frame and its menu. */
public class FrameTest {

    /**
     * A relative path, so the tests must run from the directory that holds props.
     */
    private static final Path CLIENT = Paths.get("props/client.properties");

    /** Clicks the menu item on the event thread (which may block on a modal dialog). */
    private static void menu(String text) throws Exception {
        // The lookup runs on the test thread. When no item has this text it returns null, and the
        // click then fails.
        JMenuItem item = findItem(TestFrame.frame().getJMenuBar(), text);
        TestFrame.onEdt(() -> {
            item.doClick();
            return null;
        });
    }

    /**
     * Searches depth-first and tests each element's own text before its children. A JMenu is also
     * a JMenuItem, so a menu title such as "SQL marks" matches the menu itself.
     */
    private static JMenuItem findItem(MenuElement parent, String text) {
        for (MenuElement e : parent.getSubElements()) {
            JMenuItem found = e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()) ? (JMenuItem) e : findItem(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes the old bytes back, reloads them into the shared frame's settings and repaints its
     * tables, so that options like the grid are back for the tests that follow.
     */
    private static void restore(byte[] settings) throws Exception {
        Files.write(CLIENT, settings);
        TestFrame.frame().getApplicationSettings().setProperties(FileUtils.loadPopertiesFromFile(CLIENT.toString(), false));
        TestFrame.frame().repaintTables();
    }

    @Test
    public void startShowsMenusTabsAndLogs() throws Exception {
        MainJFrame frame = TestFrame.frame();
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("SQL marks", bar.getMenu(bar.getMenuCount() - 2).getText());
        assertEquals("About", bar.getMenu(bar.getMenuCount() - 1).getText());
        assertTrue(frame.getDbTree() instanceof DbTree);
        // The main tab pane and the log panel are each expected to hold four tabs.
        assertEquals(4, TestFrame.find(frame.getTabPanel(), JTabbedPane.class).getTabCount());
        assertEquals(4, frame.getLogPanel().getTabCount());
    }

    @Test
    public void consoleIsSavedLoadedAndCleared() throws Exception {
        MainJFrame frame = TestFrame.frame();
        File file = File.createTempFile("console", ".sql");
        TestFrame.onEdt(() -> {
            frame.getSqlWindow().setText("select 1;\nselect 'ä';");
            return null;
        });
        // A file answer is queued before each menu item that opens a file chooser.
        TestFrame.chooseFile(file);
        menu("Save console");
        menu("Clear console");
        assertEquals("", frame.getSqlWindow().getText());
        TestFrame.chooseFile(file);
        menu("Load console");
        // The non-ASCII character checks that the save and load round trip keeps it.
        assertEquals("select 1;\nselect 'ä';", frame.getSqlWindow().getText());
    }

    @Test
    public void queryResultAndLogAreSavedToFiles() throws Exception {
        MainJFrame frame = TestFrame.frame();
        ConnectionObject con = TestDb.connectionObject("t_frame");
        con.setDecodedPsswd(TestDb.PASSWORD.toCharArray());
        con.connect();
        frame.refreshSqlPane(con, "select 1 as a, 'x;y' as b union select 2, 'z'");
        File result = File.createTempFile("result", ".csv");
        TestFrame.chooseFile(result);
        menu("Save query result");
        // The expected file ends every field with ';', joins rows with a newline and has no
        // trailing newline. A ';' inside a value is saved as ',', so 'x;y' becomes x,y.
        assertEquals("a;b;\n1;x,y;\n2;z;", Files.readString(result.toPath()));
        con.disconnect(true);

        frame.handleException("saved error");
        File log = File.createTempFile("log", ".txt");
        TestFrame.chooseFile(log);
        menu("Save log");
        assertTrue(Files.readString(log.toPath()).contains("saved error"));
    }

    @Test
    public void logViewsTakeTheirLinesAndAreCleared() throws Exception {
        MainJFrame frame = TestFrame.frame();
        // The command is built without a connection and never executed; it is only handed to the
        // three loggers.
        SQLCommand command = new SQLCommand("select 7", null);
        TestFrame.onEdt(() -> {
            frame.logGuiSql(command);
            frame.logUserSql(command);
            frame.logErr("bad thing");
            return null;
        });
        LogPanel logs = frame.getLogPanel();
        // runtime settings: GUI log columns 1, 2, 3; SQL log 0, 0, 0
        assertTrue(logs.getLogGuiView().getText().matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d [\\d:]{8}\\] \\[0 ms\\] \\[0\\] select 7\n"));
        assertTrue(logs.getLogSqlView().getText().endsWith("select 7\n"));
        assertTrue(logs.getLogErrView().getText().contains("bad thing"));
        menu("Clear GUI log");
        menu("Clear SQL log");
        menu("Clear errors");
        assertEquals("", logs.getLogGuiView().getText() + logs.getLogSqlView().getText() + logs.getLogErrView().getText());
    }

    @Test
    public void preferencesAreSavedAndApplied() throws Exception {
        MainJFrame frame = TestFrame.frame();
        byte[] before = Files.readAllBytes(CLIENT);
        try {
            assertTrue(frame.getTabPanel().getTabDataPane().getContent().getShowHorizontalLines());
            // The dialog's answer is queued before the menu click, since the click may block until
            // the modal dialog closes.
            TestFrame.onDialog(d -> {
                TestFrame.click(d, "Show grid in tables");
                TestFrame.click(d, "Update");
            });
            menu("Preferences");
            // Both the saved property and the live table must show the grid switched off.
            assertEquals("false", FileUtils.loadPopertiesFromFile(CLIENT.toString(), false).getProperty("view.tables.showGrid"));
            assertFalse(frame.getTabPanel().getTabDataPane().getContent().getShowHorizontalLines());
        } finally {
            restore(before);
        }
    }

    @Test
    public void layoutIsSavedKeepingOtherKeysAndUsedAtTheNextStart() throws Exception {
        MainJFrame frame = TestFrame.frame();
        byte[] before = Files.readAllBytes(CLIENT);
        try {
            TestFrame.onEdt(() -> {
                frame.setSize(900, 700);
                // validate lays out the new size before Save layout reads it.
                frame.validate();
                return null;
            });
            menu("Save layout");
            Properties saved = FileUtils.loadPopertiesFromFile(CLIENT.toString(), false);
            assertEquals("900", saved.getProperty("layout.appWindow.width"));
            // An unrelated key must keep its value of 200 when the layout is saved.
            assertEquals("200", saved.getProperty("dfltLmt"));
            assertEquals("700", frame.getApplicationSettings().getLayoutHeight("appWindow"));
            // Pressing Update in Preferences afterwards must not overwrite the saved window width.
            TestFrame.onDialog(d -> TestFrame.click(d, "Update"));
            menu("Preferences");
            assertEquals("900", FileUtils.loadPopertiesFromFile(CLIENT.toString(), false).getProperty("layout.appWindow.width"));
            // A new frame built from fresh settings reads the file, so it must open at the saved
            // size with the console at the saved height.
            MainJFrame next = TestFrame.onEdt(() -> new MainJFrame(new ApplicationSettings()));
            assertEquals(new Dimension(900, 700), next.getSize());
            assertEquals(saved.getProperty("layout.sqlWindow.height"),
                    "" + TestFrame.find(next.getContentPane(), SqlConsolePanel.class).getPreferredSize().height);
            next.dispose();
        } finally {
            restore(before);
        }
    }

    @Test
    public void aboutWindowOpens() throws Exception {
        menu("About GarvoRo");
        // Finds the showing window with this title and closes it; get() throws when there is none,
        // which fails the test.
        Arrays.stream(Frame.getFrames()).filter(f -> "About GarvoRo".equals(f.getTitle()) && f.isShowing()).findFirst().get().dispose();
    }

    @Test
    public void closingTheWindowClosesConnectionsAndEnds() throws Exception {
        // A config with a single connection makes that connection the root's first child in the
        // new frame's tree.
        Files.writeString(Paths.get("configs/conn.xml"), "<CONNECTIONS><ITEM alias='t_frame' server='" + TestDb.HOST + "' port='"
                + TestDb.PORT + "' login='" + TestDb.USER + "'/></CONNECTIONS>");
        MainJFrame other = TestFrame.onEdt(() -> new MainJFrame(new ApplicationSettings()));
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DbTree) other.getDbTree()).getModel().getRoot();
        ConnectionObject con = ((ConnectionNode) root.getChildAt(0)).getUserObject();
        con.addAttribute("useOldAliasMetadataBehavior", "true");
        con.setDecodedPsswd(TestDb.PASSWORD.toCharArray());
        con.connect();
        int[] status = { -1 };
        // Replaces the security manager so that System.exit records its status and throws instead
        // of ending the test JVM; every other permission check is allowed.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            TestFrame.onEdt(() -> {
                other.dispatchEvent(new WindowEvent(other, WindowEvent.WINDOW_CLOSING));
                return null;
            });
        } catch (SecurityException e) {
        } finally {
            // The exception from the blocked exit is swallowed, and the manager is removed whether
            // or not the close path threw.
            System.setSecurityManager(null);
        }
        // A clean close must exit with 0, disconnect the connection and dispose the window.
        assertEquals(0, status[0]);
        assertFalse(con.isConnected());
        assertFalse(other.isDisplayable());
        Files.delete(Paths.get("configs/conn.xml"));
    }

    @Test
    public void tasksShowProgressAndCanBeCanceled() throws Exception {
        MainJFrame frame = TestFrame.frame();
        boolean[] canceled = { false };
        // The task busy-waits until it is cancelled, so only the Cancel button can end it;
        // afterTaskCancelation records that the cancel reached it.
        Task<String> task = new Task<String>() {
            public String executeInBackground() {
                while (!isCancelled()) {
                    Thread.onSpinWait();
                }
                return null;
            }

            public void processResult(String t) {
            }

            public void afterTaskCancelation() {
                canceled[0] = true;
            }
        };
        frame.addTaskPanelAndStart(task);
        ProcessItemPanel row = TestFrame.onEdt(() -> {
            ProcessView view = TestFrame.find(frame.getContentPane(), ProcessView.class);
            // The newest task's row is taken to be the last component of the process view.
            return (ProcessItemPanel) view.getComponent(view.getComponentCount() - 1);
        });
        JButton cancel = TestFrame.find(row, JButton.class);
        TestFrame.onEdt(() -> {
            cancel.doClick();
            return null;
        });
        // Polls up to 50 times at 100 ms, about five seconds, because cancellation finishes off
        // the event thread.
        for (int i = 0; i < 50 && !canceled[0]; i++) {
            Thread.sleep(100);
        }
        assertTrue(canceled[0]);
        // After cancelling, the row is marked for removal and its button turns into Remove.
        assertTrue(row.shouldBeRemoved());
        assertEquals("Remove", cancel.getText());
    }
}
