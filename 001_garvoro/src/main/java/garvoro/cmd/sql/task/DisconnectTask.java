package garvoro.cmd.sql.task;

import java.sql.SQLException;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;
import garvoro.utils.Msg;

/**
 * Closes a connection and removes its databases from the tree.
 */
public class DisconnectTask extends Task<Object> {

    private ConnectionNode node = null;
    private MainJFrame frame = null;
    private DbTreeModel model = null;

    public DisconnectTask(final ConnectionNode node, final MainJFrame frame, final DbTreeModel model) {
        this.node = node;
        this.frame = frame;
        this.model = model;
        setName(Msg.getMessage("Disconnecting '#'.", node.getUserObject().getCurrentName()));
    }

    /**
     * The connection is removed, not only closed, so it counts as disconnected and the next
     * connect asks for the password again.
     */
    @Override
    public Object executeInBackground() {
        try {
            node.getUserObject().disconnect(true);
        } catch (SQLException e) {
            frame.handleException(e);
        }
        return null;
    }

    @Override
    public void processResult(final Object result) {
        final ConnectionObject connection = node.getUserObject();
        node.removeAllChildren();
        model.nodeStructureChanged(node);
        if (connection == model.getCurrentConnection()) {
            model.setCurrentConnection(null);
        }
    }

    @Override
    public void afterTaskCancelation() {
        setName(Msg.getMessage("#. Task was canceled.", getName()));
    }
}
