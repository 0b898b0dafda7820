package garvoro.ui.dbtree.node;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;

/**
 * Tree node of one connection; its children are the server's databases once connected.
 */
public class ConnectionNode extends DefaultMutableTreeNode implements PopupNode {

	private static final long serialVersionUID = 1L;

	private DbTreeController controller = null;

	public ConnectionNode(ConnectionObject connection, DbTreeController controller) {
		super(connection, true);
		this.controller = controller;
	}

	@Override
	public ConnectionObject getUserObject() {
		return (ConnectionObject) super.getUserObject();
	}

	/**
	 * Connect is offered while disconnected, the other actions while connected.
	 */
	@Override
	public JPopupMenu createPopup(int x, int y) {
		boolean connected = getUserObject().isConnected();
		JPopupMenu popup = new JPopupMenu();
		PopupNode.addItem(popup, "Connect", e -> controller.connect2(this)).setEnabled(!connected);
		PopupNode.addItem(popup, "Disconnect", e -> controller.disconnect(this)).setEnabled(connected);
		PopupNode.addItem(popup, "Refresh", e -> controller.refresh(this, getUserObject().getLastSelectedDb())).setEnabled(connected);
		popup.addSeparator();
		PopupNode.addItem(popup, "Create database", e -> controller.openDbWizard(getUserObject())).setEnabled(connected);
		return popup;
	}
}
