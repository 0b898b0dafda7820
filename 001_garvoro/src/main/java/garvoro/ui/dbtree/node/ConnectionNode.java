/*
 * Wraps one ConnectionObject as a tree node that allows children and builds its right-click menu.
 * Each menu item reports back to this node's actionPerformed, which passes the chosen action and
 * this node to the DbTreeController given at construction. The menu reads isConnected once, when
 * it is built.
 */
package garvoro.ui.dbtree.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;

/**
 * Tree node of one connection; its children are the server's databases once connected.
 */
public class ConnectionNode extends DefaultMutableTreeNode implements PopupNode, ActionListener {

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
		// A null entry becomes a separator, and the array order is the menu order.
		for (String text : new String[] { "Connect", "Disconnect", "Refresh", null, "Create database" }) {
			if (text == null) {
				popup.addSeparator();
			} else {
				JMenuItem item = popup.add(text);
				item.addActionListener(this);
				// Only Connect is enabled when disconnected. For connected = true, Connect gets
				// true != true, so it is disabled, and every other item gets false != true, so it
				// is enabled.
				item.setEnabled("Connect".equals(text) != connected);
			}
		}
		return popup;
	}

	/** The popup's items are told apart by their text. */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("Connect".equals(command)) {
			controller.connect2(this);
		} else if ("Disconnect".equals(command)) {
			controller.disconnect(this);
		} else if ("Refresh".equals(command)) {
			// The database passed is the one this connection last recorded through
			// DbTreeModel.setCurrentConnection.
			controller.refresh(this, getUserObject().getLastSelectedDb());
		} else if ("Create database".equals(command)) {
			controller.openDbWizard(getUserObject());
		}
	}
}
