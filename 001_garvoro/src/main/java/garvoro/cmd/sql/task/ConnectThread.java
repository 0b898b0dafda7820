package garvoro.cmd.sql.task;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreePath;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.userobj.DbUserObject;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;
import garvoro.utils.Msg;

/**
 * Connects a connection node and lists the server's databases under it. When a database name is
 * given, that database is selected afterwards.
 */
public class ConnectThread extends Task<List<String>> {

    private MainJFrame frame = null;
    private DbTreeController controller = null;
    private ConnectionNode node = null;
    private String database = null;

    public ConnectThread(final MainJFrame frame, final DbTreeController controller, final ConnectionNode node, final String database) {
        this.frame = frame;
        this.controller = controller;
        this.node = node;
        this.database = database;
        setName(Msg.getMessage("Connecting to '#'.", node.getUserObject().getCurrentName()));
    }

    /**
     * Connects even when the connection looks connected: a refresh leaves it closed but not
     * removed. A failure is reported and forgets the given password, so the next try asks again.
     */
    @Override
    public List<String> executeInBackground() {
        final ConnectionObject connection = node.getUserObject();
        try {
            connection.connect();
            final SQLCommandResult result = SQLUtils.executeShowDb(connection);
            frame.logGuiSql(result);
            return controller.getDatabases(result);
        } catch (Exception e) {
            connection.setDecodedPsswd(null);
            frame.handleException(e);
        }
        return null;
    }

    /**
     * The database nodes replace the node's children; a failed connect changes nothing. The
     * selection is reduced to this connection, so the next database selection switches the new
     * session to it.
     */
    @Override
    public void processResult(final List<String> databases) {
        if (null == databases) {
            return;
        }
        final ConnectionObject connection = node.getUserObject();
        node.removeAllChildren();
        for (int i = 0; i < databases.size(); i++) {
            node.add(new DatabaseNode(new DbUserObject(connection, databases.get(i)), frame, controller, node));
        }
        controller.getModel().nodeStructureChanged(node);
        controller.getTree().expandNode(node);
        controller.getModel().setCurrentConnection(connection);
        final Enumeration<?> children = node.children();
        while (null != database && children.hasMoreElements()) {
            final DatabaseNode dbnode = (DatabaseNode) children.nextElement();
            if (database.equals(dbnode.getDatabaseName())) {
                controller.getTree().selectPathToVisible(new TreePath(dbnode.getPath()));
                break;
            }
        }
    }

    @Override
    public void afterTaskCancelation() {
        setName(Msg.getMessage("#. Task was canceled.", getName()));
    }
}
