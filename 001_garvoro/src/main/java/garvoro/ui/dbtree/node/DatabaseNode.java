package garvoro.ui.dbtree.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
public class DatabaseNode extends DefaultMutableTreeNode implements PopupNode, ActionListener {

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
		for (String text : new String[] { "Refresh", "Show create database", null, "Create table", "Dump database", null, "Drop database" }) {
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
		String command = e.getActionCommand();
		if ("Refresh".equals(command)) {
			controller.refreshDbNode(this, true);
		} else if ("Show create database".equals(command)) {
			controller.showCrDb(this);
		} else if ("Create table".equals(command)) {
			controller.crtTbl();
		} else if ("Dump database".equals(command)) {
			controller.dumpDb(this);
		} else if ("Drop database".equals(command)) {
			controller.dropDb(this);
		}
	}
}
