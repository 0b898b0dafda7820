/*
 * Wraps the database connection tree in a titled scroll pane and passes connection queries and
 * refresh calls straight to it through the IDbTree interface.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.IDbTree;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;

public class TreePanel extends JPanel {

	private IDbTree dbTree = null;
	private JScrollPane treeView = null;

	public TreePanel(MainJFrame frame) {
		super(new BorderLayout());
		try {
			this.dbTree = new DbTree(frame);
			// The field is typed as IDbTree, so it is cast back to DbTree, the component the
			// scroll pane needs; this constructor is the only place in the class that assigns it.
			this.treeView = new JScrollPane((DbTree)this.dbTree);
			this.treeView.setBorder(BorderFactory.createTitledBorder("Connections"));
			this.add(this.treeView, BorderLayout.CENTER);
		} catch (GarvoRoException e) {
			// On failure dbTree stays null and no tree is added, so the delegating methods below
			// rely on construction having succeeded.
			frame.handleException(e);
		}
	}

	public void setComponentSize(Dimension dimension) {
		this.setSize(dimension);
		this.setPreferredSize(dimension);
	}

	public DbTreeModel getTreeModel() {
		return ((DbTree)this.dbTree).getModel();
	}

	public ConnectionObject getCurrentConnection() {
		return this.dbTree.getCurrentConnection();
	}

	public boolean isSomethingConnected() {
		return this.dbTree.isSomethingConnected();
	}

	public void disconnectAll() throws GarvoRoException {
		this.dbTree.disconnectAll();
	}

	public void refreshTree() throws GarvoRoException {
		this.dbTree.refreshTree();
	}

	public IDbTree getDbTree() {
		return dbTree;
	}

	public void refreshTreeAfterTableCreation(String databaseName, String tableName) {
		this.dbTree.refreshTreeAfterTableCreation(databaseName, tableName);
	}

}
