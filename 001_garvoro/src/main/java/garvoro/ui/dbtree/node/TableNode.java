/*
 * Shows one table as a leaf below a DatabaseNode and offers its popup of refresh, maintenance,
 * inspection, dump and destructive actions. Each chosen item comes back to actionPerformed, which
 * passes it and this node to the DbTreeController. The node keeps its DatabaseNode itself, so the
 * controller can reach the database from the table.
 */
package garvoro.ui.dbtree.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.userobj.TbUserObject;
import garvoro.ui.frame.MainJFrame;

/**
 * Tree node of one table, a leaf.
 */
public class TableNode extends DefaultMutableTreeNode implements PopupNode, ActionListener {

	private static final long serialVersionUID = 1L;

	private DbTreeController controller = null;
	// Given before the node is inserted under it.
	private DatabaseNode databaseNode = null;

	public TableNode(TbUserObject table, MainJFrame frame, DbTreeController controller, DatabaseNode databaseNode) {
		// With false, DefaultMutableTreeNode refuses any child insert with an
		// IllegalStateException, so nothing can be added below a table.
		super(table, false);
		this.controller = controller;
		this.databaseNode = databaseNode;
	}

	@Override
	public TbUserObject getUserObject() {
		return (TbUserObject) super.getUserObject();
	}

	public DatabaseNode getDatabaseNode() {
		// This returns the node given to the constructor, not getParent(), so it still answers
		// after the node leaves the tree.
		return databaseNode;
	}

	public String getTableName() {
		return getUserObject().getName();
	}

	@Override
	public JPopupMenu createPopup(int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		// Null entries become separators, which keep Truncate and Drop in a group of their own at
		// the bottom.
		for (String text : new String[] { "Refresh", null, "Analyze table", "Optimize table", "Check table", "Repair table", null,
				"Show create table", "Row count", "Dump table", null, "Truncate table", "Drop table" }) {
			if (text == null) {
				popup.addSeparator();
			} else {
				popup.add(text).addActionListener(this);
			}
		}
		return popup;
	}

	/** The popup's items are told apart by their text. */
	public void actionPerformed(ActionEvent e) {
		// A JMenuItem's action command defaults to its text, so these strings must match the popup
		// labels exactly. A label renamed on only one side makes its item do nothing.
		String command = e.getActionCommand();
		if ("Refresh".equals(command)) {
			controller.refreshTableNode(this);
		} else if ("Analyze table".equals(command)) {
			controller.analyzeTb(this);
		} else if ("Optimize table".equals(command)) {
			controller.optimizeTb(this);
		} else if ("Check table".equals(command)) {
			controller.checkTb(this);
		} else if ("Repair table".equals(command)) {
			controller.repairTb(this);
		} else if ("Show create table".equals(command)) {
			controller.showCrTb(this);
		} else if ("Row count".equals(command)) {
			controller.rowCount(this);
		} else if ("Dump table".equals(command)) {
			controller.dumpTb(this);
		} else if ("Truncate table".equals(command)) {
			controller.truncateTb(this);
		} else if ("Drop table".equals(command)) {
			controller.dropTb(this);
		}
	}
}
