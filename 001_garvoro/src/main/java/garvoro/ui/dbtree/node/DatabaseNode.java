package garvoro.ui.dbtree.node;

import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.userobj.DbUserObject;
import garvoro.ui.dbtree.node.userobj.TbUserObject;
import garvoro.ui.frame.MainJFrame;

/**
 * Tree node of one database; its children are the database's tables.
 */
public class DatabaseNode extends DefaultMutableTreeNode implements PopupNode {

	private static final long serialVersionUID = 1L;

	private MainJFrame frame = null;
	private DbTreeController controller = null;
	// Kept apart from the parent: a dropped database node is detached from the tree.
	private ConnectionNode connectionNode = null;

	public DatabaseNode(DbUserObject database, MainJFrame frame, DbTreeController controller, ConnectionNode connectionNode) {
		super(database, true);
		this.frame = frame;
		this.controller = controller;
		this.connectionNode = connectionNode;
	}

	@Override
	public DbUserObject getUserObject() {
		return (DbUserObject) super.getUserObject();
	}

	public ConnectionNode getConnectionNode() {
		return connectionNode;
	}

	public String getDatabaseName() {
		return getUserObject().getName();
	}

	/**
	 * Appends a table node per name, in order; a null list adds none.
	 */
	public void createAndAddTbNode(List<String> tables) {
		if (null != tables) {
			for (String table : tables) {
				add(new TableNode(new TbUserObject(getUserObject().getConObj(), getUserObject(), table), frame, controller, this));
			}
		}
	}

	@Override
	public JPopupMenu createPopup(int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		PopupNode.addItem(popup, "Refresh", e -> controller.refreshDbNode(this, true));
		PopupNode.addItem(popup, "Show create database", e -> controller.showCrDb(this));
		popup.addSeparator();
		PopupNode.addItem(popup, "Create table", e -> controller.crtTbl());
		PopupNode.addItem(popup, "Dump database", e -> controller.dumpDb(this));
		popup.addSeparator();
		PopupNode.addItem(popup, "Drop database", e -> controller.dropDb(this));
		return popup;
	}
}
