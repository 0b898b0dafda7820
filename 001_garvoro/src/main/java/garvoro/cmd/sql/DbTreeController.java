/*
 * Responds to user actions on the database tree: a right click opens the selected node's popup
 * menu, a double click on an unconnected connection node starts connecting, and selecting a
 * database or table node records it in the model as the current selection and starts a background
 * refresh. Most popup commands for tables and databases first set the model's current connection,
 * database and table. They then switch the server's database only when the model reports a
 * database change, and run SQL through SQLUtils or the frame's SQL pane. Longer work runs as Task
 * subclasses handed to the main frame: executeInBackground queries the server and processResult
 * rebuilds tree nodes. RefreshDbThread and RefreshTbThread read the model's change flags, so the
 * selection must be set before they start.
 */
package garvoro.cmd.sql;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import garvoro.cmd.sql.task.ConnectThread;
import garvoro.cmd.sql.task.DisconnectTask;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.PopupNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.dbtree.node.userobj.TbUserObject;
import garvoro.ui.dialog.CreateDbWzrd;
import garvoro.ui.dialog.DumpDbJDialog;
import garvoro.ui.dialog.DumpTbJDialog;
import garvoro.ui.exceptions.ConnectionDoesNotExists;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.exceptions.UserAbortException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;
import garvoro.utils.Msg;
import garvoro.utils.Util;

/**
 * Controller for {@link DbTree} 
 *
 */
public class DbTreeController implements ActionListener, TreeSelectionListener, MouseListener {

    private DbTree dbtree = null;
    /**
     * Holds the current connection, database and table selection, whose change flags decide
     * whether the database is switched before a command runs.
     */
    private DbTreeModel model = null;
    /**
     * Runs tasks, asks for passwords, shows results and reports exceptions for every action here.
     */
    private MainJFrame parentFrame = null;

    /**
     * Registering this controller with the tree here means tree events reach it as soon as it is
     * built.
     */
    public DbTreeController(final MainJFrame parentFrame, final DbTree component, DbTreeModel model) {
        this.dbtree = component;
        this.model = model;
        this.parentFrame = parentFrame;
        component.registerListener(this);
    }

    /**
     * Action events are ignored; of the listener methods, only mousePressed and valueChanged do
     * any work.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
    }

    @Override
    public void mouseClicked(final MouseEvent event) {
    }

    @Override
    public void mouseEntered(final MouseEvent event) {
    }

    @Override
    public void mouseExited(final MouseEvent event) {
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        // A right click shows a popup only when something is selected. The popup is built for the
        // last selected node, and the click position is used only to place it on the tree.
        if (((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) && dbtree.getSelectionCount() > 0) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) dbtree.getLastSelectedPathComponent();
            if ((node instanceof PopupNode)) {
                final PopupNode popnode = (PopupNode)node;
                popnode.createPopup(event.getX(), event.getY()).show(dbtree, event.getX(), event.getY());
            }
        } else if (event.getClickCount() == 2) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) dbtree.getLastSelectedPathComponent();
            if ((null != node) && (1 == node.getLevel())) {
                final ConnectionNode connectionNode = (ConnectionNode) node;
                ConnectionObject obj = dbtree.getObjFromConnections(connectionNode);
                if (!obj.isConnected()) {
                    connect(connectionNode, null);
                }
            }
        }
    }

    @Override
    public void valueChanged(final TreeSelectionEvent event) {
        final TreePath path = dbtree.getSelectionPath();
        if (null != path) {
            // a path of 3 elements ends in a database node, of 4 in a table node
            if (path.getPathCount() == 3) {
                // Index 2 of the path is the database node. The table name is cleared so the
                // selection covers the whole database. forceRefreshTables is true, so
                // RefreshDbThread lists the tables even if the database did not change.
                final DatabaseNode dbnode = (DatabaseNode) path.getPath()[2];
                setCurrentConnection(dbnode.getConnectionNode().getUserObject(), dbnode.getUserObject().getName(), null);
                refreshDbNode(dbnode, true);
            } else if (path.getPathCount() == 4) {
                // Index 3 is the table node. All three names go into the selection before the
                // refresh, so RefreshTbThread can tell whether it must switch database first.
                final TableNode tbnode = (TableNode) path.getPath()[3];
                setCurrentConnection(tbnode.getDatabaseNode().getConnectionNode().getUserObject(),
                        tbnode.getDatabaseNode().getUserObject().getName(), tbnode.getUserObject().getName());
                refreshTbNode(tbnode);
            }
        }
    }

    /**
     * Looks among the children of the selected connection node for the database named dbName, so a
     * selection path must exist. Only the first match is used. Its old table nodes are dropped,
     * and the selection is set to the new table before RefreshTbThread2 reloads the list and
     * selects that table. Nothing happens when the current connection is not connected or no
     * database matches.
     */
    public final void refreshTreeAfterTableCreation(final String dbName, final String tbName) {

        ConnectionObject connection = getCurrentConnection();
        if (connection.isConnected()) {
            Enumeration<?> children = getTree().getSelectedConnectionNode(getTree().getSelectionPath()).children();
            while (children.hasMoreElements()) {
                DatabaseNode dbnode = (DatabaseNode) children.nextElement();
                if (dbName.equals(dbnode.getDatabaseName())) {
                    dbnode.removeAllChildren();
                    parentFrame.beforeRefreshDb();
                    setCurrentConnection(connection, dbnode.getDatabaseName(), tbName);
                    RefreshTbThread2 task = new RefreshTbThread2(dbnode, tbName);
                    parentFrame.addTaskPanelAndStart(task);
                    break;
                }
            }
        }
    }

    /**
     * Starts a RefreshDbThread only while the node's connection is connected; otherwise it just
     * prints to standard output and the tree is left unchanged. beforeRefreshDb is called before
     * the task is queued.
     */
    public final void refreshDbNode(final DatabaseNode node, final boolean forceRefreshTables) {
        if (node.getUserObject().getConObj().isConnected()) {
            parentFrame.beforeRefreshDb();
            RefreshDbThread refreshDbThread = new RefreshDbThread(node, forceRefreshTables);
            parentFrame.addTaskPanelAndStart(refreshDbThread);
        } else {
            System.out.println("not connected to server!");
        }
    }

    /**
     * Same pattern as refreshDbNode, but the connected check goes through the table's database and
     * connection nodes, and a RefreshTbThread is queued.
     */
    public final void refreshTbNode(final TableNode node) {
        if (node.getDatabaseNode().getConnectionNode().getUserObject().isConnected()) {
            parentFrame.beforeRefreshDb();
            RefreshTbThread refreshTbThread = new RefreshTbThread(node);
            parentFrame.addTaskPanelAndStart(refreshTbThread);
        } else {
            System.out.println("not connected to server!");
        }
    }

    public DbTree getTree() {
        return this.dbtree;
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
    }

    public DbTreeModel getModel() {
        return this.model;
    }

    public DbTree getDbTree() {
        return dbtree;
    }

    /**
     * database names a database for ConnectThread to load after connecting; callers pass null when
     * none is wanted.
     */
    public final void createConnectionTask(final ConnectionNode node, final String database) {
        parentFrame.addTaskPanelAndStart(new ConnectThread(parentFrame, this, node, database));
    }

    /**
     * Prompts for a password only when the connection has no decoded one yet. If the prompt or
     * queuing the task throws, the exception goes to the frame and no connection task is started.
     */
    public final void connect(final ConnectionNode node, final String database) {

        final ConnectionObject userObject = node.getUserObject();
        try {

            if (null == userObject || (null != userObject && !userObject.hasDecodedPsswd())) {
                userObject.setDecodedPsswd(parentFrame.askForPassword(userObject));
            }
            createConnectionTask(node, database);

        } catch (final Exception e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Casts the last selected tree node to ConnectionNode, so a connection node must be selected
     * when this is called.
     */
    public ConnectionObject getLastConnection() {
        final ConnectionNode node = (ConnectionNode) getTree().getLastSelectedPathComponent();
        return getTree().getObjFromConnections(node);
    }

    /**
     * The password is stored even when already connected, but a ConnectThread with no database to
     * load is queued only when not connected.
     */
    public void connect(final char[] password) {

        final ConnectionNode node = (ConnectionNode) getTree().getLastSelectedPathComponent();
        final ConnectionObject uo = getLastConnection();
        uo.setDecodedPsswd(password);
        if (!uo.isConnected()) {
            try {
                parentFrame.addTaskPanelAndStart(new ConnectThread(parentFrame, this, node, null));
            } catch (final Exception e) {
                parentFrame.handleException(e);
            }
        }
    }

    /**
     * The database is switched only when the current selection reports a database change, and the
     * target is the connection's last selected database, so callers set the current connection
     * first. A disconnected connection throws ConnectionDoesNotExists. A GarvoRoException from the
     * switch is reported here, and the SQL pane is then not refreshed.
     */
    private void executeSqlInSqlPane(ConnectionObject connection, final String sqlCmd) throws ConnectionDoesNotExists {
        if (connection.isConnected()) {
            try {
                if (getModel().getCurrentSelection().isDbChanged()) {
                    SQLUtils.changeDb(connection, connection.getLastSelectedDb());
                }
                parentFrame.refreshSqlPane(connection, sqlCmd);
            } catch (GarvoRoException e) {
                parentFrame.handleException(e);
            }
        } else {
            throw new ConnectionDoesNotExists();
        }
    }

    public void analyzeTb(final TableNode node) {

        try {
            // The selection is set before the SQL runs so that executeSqlInSqlPane's
            // database-change check and getLastSelectedDb refer to this table's database.
            getModel().setCurrentConnection(node.getDatabaseNode().getConnectionNode().getUserObject(), node.getDatabaseNode().getUserObject().getName(), node.getUserObject().getName());
            ConnectionObject connection = node.getDatabaseNode().getConnectionNode().getUserObject();
            executeSqlInSqlPane(connection, SQLStringUtils.getAnalyzeTb(node.getUserObject().getName()));
        } catch (ConnectionDoesNotExists e1) {
            parentFrame.handleException(e1);
        }
    }

    /**
     * Same flow as analyzeTb, with the optimize statement for this table.
     */
    public void optimizeTb(final TableNode node) {

        try {
            getModel().setCurrentConnection(node.getDatabaseNode().getConnectionNode().getUserObject(), node.getDatabaseNode().getUserObject().getName(), node.getUserObject().getName());
            ConnectionObject connection = node.getDatabaseNode().getConnectionNode().getUserObject();
            executeSqlInSqlPane(connection, SQLStringUtils.getOptimizeTb(node.getUserObject().getName()));

        } catch (ConnectionDoesNotExists e1) {
            parentFrame.handleException(e1);
        }
    }

    /**
     * Same flow as analyzeTb, with the check statement for this table.
     */
    public void checkTb(final TableNode node) {
        try {
            getModel().setCurrentConnection(node.getDatabaseNode().getConnectionNode().getUserObject(), node.getDatabaseNode().getUserObject().getName(), node.getUserObject().getName());
            ConnectionObject connection = node.getDatabaseNode().getConnectionNode().getUserObject();
            executeSqlInSqlPane(connection, SQLStringUtils.getCheckTb(node.getUserObject().getName()));

        } catch (ConnectionDoesNotExists e1) {
            parentFrame.handleException(e1);
        }
    }

    /**
     * Same flow as analyzeTb, showing the table's create statement in the SQL pane.
     */
    public void showCrTb(final TableNode node) {

        try {
            getModel().setCurrentConnection(node.getDatabaseNode().getConnectionNode().getUserObject(), node.getDatabaseNode().getUserObject().getName(), node.getUserObject().getName());
            ConnectionObject connection = node.getDatabaseNode().getConnectionNode().getUserObject();
            executeSqlInSqlPane(connection, SQLStringUtils.getShowCrTb(node.getUserObject().getName()));
        } catch (ConnectionDoesNotExists e1) {
            parentFrame.handleException(e1);
        }

    }

    public void showCrDb(final DatabaseNode node) {
        try {
            // The selection is set to the database with no table before its create statement is
            // shown.
            getModel().setCurrentConnection(node.getConnectionNode().getUserObject(), node.getUserObject().getName());
            ConnectionObject connection = node.getConnectionNode().getUserObject();
            executeSqlInSqlPane(connection, SQLStringUtils.getShowCrDb(node.getDatabaseName()));
        } catch (ConnectionDoesNotExists e1) {
            parentFrame.handleException(e1);
        }

    }

    /**
     * Runs the count query directly on the calling thread and shows the result in a dialog titled
     * with the table name. When the connection is not connected it does nothing and shows no
     * message. The database is switched first only if the new selection marks it as changed.
     */
    public void rowCount(final TableNode node) {

        try {
            final ConnectionObject connection = node.getDatabaseNode().getConnectionNode().getUserObject();
            if (connection.isConnected()) {
                final String table = node.getUserObject().getName();
                getModel().setCurrentConnection(connection, node.getDatabaseNode().getUserObject().getName(), table);
                if (getModel().getCurrentSelection().isDbChanged()) {
                    SQLUtils.changeDb(connection, node.getDatabaseNode().getUserObject().getName());
                }
                final int count = SQLUtils.getRowCount(connection, table);
                JOptionPane.showMessageDialog(parentFrame, Msg.getMessage("Rows count: #", count), table,
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (final GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Refreshes the description pane, then the data pane, then selects the tab. Any
     * GarvoRoException reaches the caller, so a failure in the first refresh skips the other two
     * steps.
     */
    public void showTbData(final ConnectionObject connection, final MainJFrame frame) throws GarvoRoException {

        frame.refreshTabDescPanel(connection);
        frame.refreshTabDataPane(connection);
        frame.setSelectedTabAfterTreeAction();
    }

    /**
     * Rebuilds a database node's children from a fresh table listing. It also fills the tables
     * pane with the raw result and inserts one TableNode per name, in result order. With a null or
     * empty list the node is left with no children but is still expanded.
     */
    private void showTb(final ConnectionObject connection, final DatabaseNode node) throws GarvoRoException, SQLException {

        node.removeAllChildren();
        final SQLCommandResult showTables = SQLUtils.showTables(connection);
        parentFrame.getTabPanel().getTablesPane().setValues(showTables);
        final List<String> list = CollectionUtils.getResultAsStringList(showTables.getRows());
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                node.insert(new TableNode(new TbUserObject(connection, node.getUserObject(), list.get(i)), parentFrame, this, node), i);
            }
        }
        this.dbtree.expandPath(new TreePath(node.getPath()));
    }

    /**
     * On No, the selection is set to this database with no table. The "User abort." exception is
     * then raised, so the refusal is reported through handleException like any other failure. On
     * Yes, the drop result is logged, the database and table are cleared from the selection and
     * the node is removed through the model.
     */
    public final void dropDb(final DatabaseNode node) {

        try {

            final ConnectionObject connection = node.getConnectionNode().getUserObject();
            if (!connection.isConnected()) {
                throw new ConnectionDoesNotExists();
            }
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null,
                    Msg.getMessage("Do you really want to drop database '#'?", node.getUserObject().getName()), "Danger!",
                    JOptionPane.YES_NO_OPTION)) {
                getModel().setCurrentConnection(connection, node.getUserObject().getName(), null);
                throw new GarvoRoException("User abort.");
            }
            final SQLCommandResult result = SQLUtils.dropDb(connection, node.getUserObject().getName());
            parentFrame.logGuiSql(result);
            getModel().setCurrentConnection(connection, null, null);
            getModel().removeNodeFromParent(node);

        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * The selection is set outside the try block, so an exception from it is not caught here and
     * does not reach handleException.
     */
    public void repairTb(final TableNode node) {
        getModel().setCurrentConnection(node.getDatabaseNode().getConnectionNode().getUserObject(),
                node.getDatabaseNode().getDatabaseName(), node.getUserObject().getName());
        try {
            ConnectionObject connection = node.getDatabaseNode().getConnectionNode().getUserObject();
            executeSqlInSqlPane(connection, SQLStringUtils.getRepairTbSql(node.getUserObject().getName()));
        } catch (ConnectionDoesNotExists e1) {
            parentFrame.handleException(e1);
        }
    }

    /**
     * Takes the connection from the database node's user object, not from the connection node.
     * After a confirmed drop, the table list is rebuilt from the server with showTb and both table
     * panes are cleared.
     */
    public void dropTb(final TableNode node) {
        try {

            ConnectionObject connection = node.getDatabaseNode().getUserObject().getConObj();
            if (connection.isConnected()) {

                final String dbName = node.getDatabaseNode().getUserObject().getName();
                final String tbName = node.getUserObject().getName();

                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(parentFrame, Msg.getMessage("Do you really want to drop table '#.#'?", new String[]{dbName, tbName}), "Danger!", JOptionPane.YES_NO_OPTION)) {
                    throw new GarvoRoException("User abort.");
                }

                this.model.setCurrentConnection(connection, dbName, tbName);

                if (connection.isConnected()) {
                    if (model.getCurrentSelection().isDbChanged()) {
                        SQLUtils.changeDb(connection, node.getDatabaseNode().getDatabaseName());
                    }
                    SQLUtils.dropTb(connection, node.getUserObject().getName());
                }

                node.getDatabaseNode().removeAllChildren();

                showTb(connection, node.getDatabaseNode());

                parentFrame.clearTabDescPane();
                parentFrame.clearTabDataPane();

                // showTb inserts children directly on the node, which does not notify the tree, so
                // the model must report the structure change for the new list to appear.
                getModel().nodeStructureChanged(node.getDatabaseNode());

                getTree().expandPath(new TreePath(node.getDatabaseNode().getPath()));
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        } catch (SQLException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Sets the selection to the database only. The dump encoding is derived from the collation the
     * frame reports for this table before the dialog opens.
     */
    public void dumpTb(final TableNode node) {
        model.setCurrentConnection(node.getDatabaseNode().getConnectionNode().getUserObject(), node.getDatabaseNode()
                .getUserObject().getName());
        final ConnectionObject connection = node.getDatabaseNode().getConnectionNode().getUserObject();
        final String database = node.getDatabaseNode().getDatabaseName();
        final String table = node.getUserObject().getName();
        final String encoding = Util.getEncodingFromCollation(parentFrame.getTableCollation(table));
        new DumpTbJDialog(parentFrame, connection, database, table, encoding).setVisible(true);
    }

    /**
     * Like dropTb, it asks for confirmation and reports a refusal as "User abort.". Afterwards the
     * data pane is refreshed so the emptied table is shown.
     */
    public void truncateTb(final TableNode node) {
        try {
            final ConnectionObject connection = node.getDatabaseNode().getConnectionNode().getUserObject();
            if (connection.isConnected()) {

                final String database = node.getDatabaseNode().getUserObject().getName();
                final String table = node.getUserObject().getName();

                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null,
                        Msg.getMessage("Do you really want to truncate table '#.#'?", new String[]{database, table}),
                        "Danger!", JOptionPane.YES_NO_OPTION)) {
                    throw new GarvoRoException("User abort.");
                }

                this.model.setCurrentConnection(connection, database, table);

                if (connection.isConnected()) {
                    if (model.getCurrentSelection().isDbChanged()) {
                        SQLUtils.changeDb(connection, node.getDatabaseNode().getDatabaseName());
                    }
                    SQLUtils.truncateTb(connection, node.getUserObject().getName());
                }
                parentFrame.refreshTabDataPane(connection);
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Delegates to the model; the was*Changed methods below report the change flags of the
     * selection stored there.
     */
    public final void setCurrentConnection(final ConnectionObject obect, final String databaseName, final String tableName) {
        getModel().setCurrentConnection(obect, databaseName, tableName);
    }

    public ConnectionObject getCurrentConnection() {
        return getModel().getCurrentConnection();
    }

    /**
     * Each of these three methods reads one change flag from the model's current selection; the
     * refresh tasks use them to decide whether to switch database.
     */
    public final boolean wasConnectionChanged() {
        return getModel().getCurrentSelection().isConChanged();
    }

    public final boolean wasDatabaseChanged() {
        return getModel().getCurrentSelection().isDbChanged();
    }

    public final boolean wasTableChanged() {
        return getModel().getCurrentSelection().isTbChanged();
    }

    /**
     * Takes the first column of each row as a database name, which requires it to be a
     * StringObject. Null rows give a null result, not an empty list; an empty row list gives an
     * empty list.
     */
    public List<String> getDatabases(SQLCommandResult showDbs) {
        List<String> list = null;
        List<Row> rows = showDbs.getRows();
        if (null != rows) {
            list = new ArrayList<String>(rows.size());
            final Iterator<Row> i = rows.iterator();
            while (i.hasNext()) {
                Row databasesResult = i.next();
                list.add(((StringObject) databasesResult.get(0)).toString());
            }
        }
        return list;
    }

    /**
     * Unlike connect, this always prompts for a password when not connected, even if one is
     * already stored. Exceptions other than the two GarvoRo types are printed and passed to the
     * frame as text.
     */
    public void connect2(final ConnectionNode connectionNode) {

        final ConnectionObject connection = connectionNode.getUserObject();
        if (!connection.isConnected()) {
            try {
                connection.setDecodedPsswd(parentFrame.askForPassword(connection));
                createConnectionTask(connectionNode, null);
            } catch (UserAbortException e) {
                parentFrame.handleException(e);
            } catch (GarvoRoException e) {
                parentFrame.handleException(e);
            } catch (Exception e) {
                e.printStackTrace();
                parentFrame.handleException(e.toString());
            }
        }
    }

    /**
     * Disconnecting runs as a frame task, so the tree is updated by DisconnectTask and not here.
     */
    public void disconnect(final ConnectionNode connectionNode) {
        parentFrame.addTaskPanelAndStart(new DisconnectTask(connectionNode, parentFrame, model));
    }

    public void crtTbl() {
        parentFrame.crtTbl();
    }

    /**
     * Opens the dump dialog for the database without changing the current selection.
     */
    public void dumpDb(DatabaseNode node) {

        final DumpDbJDialog dumpDbJDialog = new DumpDbJDialog(parentFrame, node.getConnectionNode().getUserObject(), node.getUserObject().getName());

        dumpDbJDialog.setVisible(true);
    }

    /**
     * The data pane is cleared first so stale rows are not shown while the refresh runs. If the
     * connection is down, refreshTbNode does nothing and the pane stays empty.
     */
    public final void refreshTableNode(TableNode node) {
        parentFrame.clearTabDataPane();
        refreshTbNode(node);
    }

    public final void openDbWizard() {
        openDbWizard(getCurrentConnection());
    }

    /**
     * A null or disconnected connection is reported as an error through the frame instead of
     * opening the wizard. The wizard gets the connection's current name.
     */
    public final void openDbWizard(final ConnectionObject connection) {
        try {
            if (null != connection && connection.isConnected()) {
                new CreateDbWzrd(parentFrame, connection.getCurrentName());
            } else {
                throw new GarvoRoException("Choose connection for new database.");
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Disconnects first when connected, logging an SQLException instead of stopping. It then drops
     * all child nodes, tells the model so the tree collapses, and reconnects with loadDbName as
     * the database to load. connect may prompt for a password again.
     */
    public final void refresh(final ConnectionNode connectionNode, final String loadDbName) {

        if (connectionNode.getUserObject().isConnected()) {
            try {
                connectionNode.getUserObject().disconnect(false);
            } catch (SQLException e) {
                parentFrame.logErr(e);
            }
        }
        connectionNode.removeAllChildren();
        this.model.nodeStructureChanged(connectionNode);
        connect(connectionNode, loadDbName);
    }

    /**
     * Reloads a database's table list after a table was created and selects the named table. It
     * relies on the selection set by refreshTreeAfterTableCreation, because showTbData reads the
     * frame's current state.
     */
    public class RefreshTbThread2 extends Task<List<String>> {

        private DatabaseNode dbnode = null;
        private String tableName = null;

        public RefreshTbThread2(final DatabaseNode node, final String tableName) {
            super();
            this.dbnode = node;
            this.tableName = tableName;
            setName(Msg.getMessage("Refreshing table '#'.", tableName));
        }

        /**
         * On cancel, the task name is marked as canceled and both table panes are cleared, so
         * nothing from a partial refresh is left showing.
         */
        @Override
        public void afterTaskCancelation() {
            setName(Msg.getMessage("#. Task was canceled.", getName()));
            parentFrame.clearTabDescPane();
            parentFrame.clearTabDataPane();
        }

        @Override
        public List<String> executeInBackground() throws GarvoRoException {

            // The wait cursor is reset in the finally block, so it is restored even when the
            // listing fails.
            dbtree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final ConnectionObject connection = dbnode.getConnectionNode().getUserObject();
            try {
                final SQLCommandResult result = SQLUtils.showTables(connection);
                parentFrame.logGuiSql(result);
                List<String> tables = CollectionUtils.getResultAsStringList(result.getRows());
                parentFrame.refreshTablesPane(dbnode.getUserObject().getConObj());
                showTbData(connection, parentFrame);
                return tables;
            } catch (Exception e) {
                // On failure, the selection falls back to the connection alone and the exception
                // is shown. The method then returns null to processResult.
                DbTreeController.this.getModel().setCurrentConnection(dbnode.getConnectionNode().getUserObject());
                parentFrame.handleException(e);
            } finally {
                dbtree.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }

        @Override
        public void processResult(List<String> t) {
            // Adds the new table nodes, notifies the model, then selects the first child whose
            // name matches tableName and makes it visible. If no child matches, the selection is
            // not changed. The cast assumes every child is a TableNode.
            dbnode.createAndAddTbNode(t);
            getModel().nodeStructureChanged(dbnode);
            Enumeration<?> e = dbnode.children();
            while (e.hasMoreElements()) {
                TableNode table = (TableNode) e.nextElement();
                if (tableName.equals(table.getTableName())) {
                    dbtree.selectPathToVisible(new TreePath(table.getPath()));
                    break;
                }
            }
        }

    }

    /**
     * Switches the server to a database and, when needed, lists its tables. processResult then
     * replaces the database node's children with one node per table.
     */
    public class RefreshDbThread extends Task<List<String>> {

        private DatabaseNode dbNode = null;
        private boolean forceRefreshTables = false;

        public RefreshDbThread(final DatabaseNode node, final boolean forceRefreshTables) {
            dbNode = node;
            this.forceRefreshTables = forceRefreshTables;
            setName(Msg.getMessage("Refreshing database '#'.", dbNode.getUserObject().getName()));
        }

        @Override
        public final List<String> executeInBackground() throws GarvoRoException {

            dbtree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final ConnectionObject connection = dbNode.getUserObject().getConObj();
            List<String> tmpList = null;
            try {
                // The database is switched when either the connection or the database changed.
                // Selecting database B after database A on the same connection switches;
                // reselecting A on the same connection does not.
                if (wasConnectionChanged() || wasDatabaseChanged()) {
                    final SQLCommandResult result = SQLUtils.changeDb(dbNode.getUserObject().getConObj(), dbNode.getDatabaseName());
                    parentFrame.logGuiSql(result);
                }
                // This reduces to wasDatabaseChanged() || forceRefreshTables. Reselecting the same
                // database with force set gives false || true, so the tables are listed without
                // switching; with force unset nothing is listed.
                if (wasDatabaseChanged() || !wasDatabaseChanged() && forceRefreshTables) {
                    final SQLCommandResult result = SQLUtils.showTables(connection);
                    parentFrame.logGuiSql(result);
                    tmpList = CollectionUtils.getResultAsStringList(result.getRows());
                }
                parentFrame.refreshTablesPane(dbNode.getUserObject().getConObj());
            } catch (GarvoRoException e) {
                parentFrame.handleException(e);
            } finally {
                dbtree.setCursor(Cursor.getDefaultCursor());
            }
            // Null comes back when no listing was needed or when a GarvoRoException was handled
            // above.
            return tmpList;

        }

        @Override
        public final void processResult(List<String> tmpList) {
            // Existing children are always removed, so a null or empty list leaves the database
            // node with no table nodes.
            dbNode.removeAllChildren();
            if (null != tmpList && tmpList.size() > 0) {
                for (int i = 0; i < tmpList.size(); i++) {
                    TableNode tableNode = new TableNode(new TbUserObject(dbNode.getConnectionNode().getUserObject(), dbNode.getUserObject(), tmpList.get(i)), parentFrame, DbTreeController.this, dbNode);
                    dbNode.insert(tableNode, i);
                }
            }
            // The children were changed directly on the node, so the model must report the change
            // before the node is expanded.
            model.nodeStructureChanged(dbNode);
            parentFrame.revalidateTablesPane();
            dbtree.expandNode(dbNode);
        }

        /**
         * A cancel leaves the database node empty and tells the model, so the tree shows no
         * partial list.
         */
        @Override
        public final void afterTaskCancelation() {
            setName(Msg.getMessage("#. Task was canceled.", getName()));
            dbNode.removeAllChildren();
            model.nodeStructureChanged(dbNode);
        }
    }

    /**
     * Shows a selected table's description and data, switching database first when the selection
     * changed. It changes no tree nodes, so its result is always null and processResult does
     * nothing.
     */
    public class RefreshTbThread extends Task<List<String>> {

        private TableNode tbnode = null;

        public RefreshTbThread(final TableNode tbnode) {
            this.tbnode = tbnode;
            setName(Msg.getMessage("Refreshing table '#'.", this.tbnode.getUserObject().getName()));
        }

        @Override
        public void afterTaskCancelation() {
            setName(Msg.getMessage("#. Task was canceled.", getName()));
            parentFrame.clearTabDescPane();
            parentFrame.clearTabDataPane();
        }

        @Override
        public List<String> executeInBackground() throws GarvoRoException {

            dbtree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final ConnectionObject connection = tbnode.getDatabaseNode().getConnectionNode().getUserObject();
            try {
                final DatabaseNode databaseNode = tbnode.getDatabaseNode();
                // The tables pane is refreshed only together with a database switch. Moving
                // between tables of the same database reuses the pane's current contents.
                if (wasConnectionChanged() || wasDatabaseChanged()) {
                    parentFrame.logGuiSql(SQLUtils.changeDb(connection, databaseNode.getDatabaseName()));
                    parentFrame.refreshTablesPane(databaseNode.getUserObject().getConObj());
                }
                showTbData(connection, parentFrame);
            } catch (Exception e) {
                parentFrame.handleException(e);
            } finally {
                dbtree.setCursor(Cursor.getDefaultCursor());
            }
            return null;
        }

        @Override
        public void processResult(List<String> t) {
        }
    }

}
