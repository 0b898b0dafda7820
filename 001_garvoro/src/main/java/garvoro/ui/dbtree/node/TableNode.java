package garvoro.ui.dbtree.node;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.userobj.TbUserObject;
import garvoro.ui.frame.MainJFrame;

/**
 * Tree node of one table, a leaf.
 */
public class TableNode extends DefaultMutableTreeNode implements PopupNode {

	private static final long serialVersionUID = 1L;

	private DbTreeController controller = null;
	// Given before the node is inserted under it.
	private DatabaseNode databaseNode = null;

	public TableNode(TbUserObject table, MainJFrame frame, DbTreeController controller, DatabaseNode databaseNode) {
		super(table, false);
		this.controller = controller;
		this.databaseNode = databaseNode;
	}

	@Override
	public TbUserObject getUserObject() {
		return (TbUserObject) super.getUserObject();
	}

	public DatabaseNode getDatabaseNode() {
		return databaseNode;
	}

	public String getTableName() {
		return getUserObject().getName();
	}

	@Override
	public JPopupMenu createPopup(int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		PopupNode.addItem(popup, "Refresh", e -> controller.refreshTableNode(this));
		popup.addSeparator();
		PopupNode.addItem(popup, "Analyze table", e -> controller.analyzeTb(this));
		PopupNode.addItem(popup, "Optimize table", e -> controller.optimizeTb(this));
		PopupNode.addItem(popup, "Check table", e -> controller.checkTb(this));
		PopupNode.addItem(popup, "Repair table", e -> controller.repairTb(this));
		popup.addSeparator();
		PopupNode.addItem(popup, "Show create table", e -> controller.showCrTb(this));
		PopupNode.addItem(popup, "Row count", e -> controller.rowCount(this));
		PopupNode.addItem(popup, "Dump table", e -> controller.dumpTb(this));
		popup.addSeparator();
		PopupNode.addItem(popup, "Truncate table", e -> controller.truncateTb(this));
		PopupNode.addItem(popup, "Drop table", e -> controller.dropTb(this));
		return popup;
	}
}
