package garvoro.ui.dbtree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.ConnectionsDoc;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;

/**
 * Tree of the connections of configs/conn.xml, their databases and tables. Its DbTreeController
 * handles the selection, the mouse and the actions.
 */
public class DbTree extends JTree implements IDbTree {

	private static final long serialVersionUID = 1L;

	private DbTreeController controller = null;

	public DbTree(MainJFrame frame) throws GarvoRoException {
		// The model is given to the super constructor, so getModel() never meets JTree's sample model.
		super(new DbTreeModel(new DefaultMutableTreeNode("Connections")));
		setRootVisible(false);
		setShowsRootHandles(true);
		// A right press selects the row under the pointer first, so the controller's popup is the
		// one of that row. It is added before the controller registers itself, so it runs first.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (SwingUtilities.isRightMouseButton(e) && null != path) {
					setSelectionPath(path);
				}
			}
		});
		// The controller registers itself through registerListener.
		new DbTreeController(frame, this, getModel());
		loadConnections();
	}

	/**
	 * Rebuilds the connection nodes from configs/conn.xml. A connected connection that is still
	 * there (same server, port, alias and login) keeps its node; the others are disconnected.
	 */
	private void loadConnections() throws GarvoRoException {
		List<ConnectionObject> connections = new ConnectionsDoc().getValues();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		List<ConnectionNode> oldNodes = new ArrayList<ConnectionNode>();
		for (int i = 0; i < root.getChildCount(); i++) {
			oldNodes.add((ConnectionNode) root.getChildAt(i));
		}
		root.removeAllChildren();
		for (int i = 0; null != connections && i < connections.size(); i++) {
			ConnectionNode node = new ConnectionNode(connections.get(i), controller);
			for (ConnectionNode oldNode : oldNodes) {
				ConnectionObject old = oldNode.getUserObject();
				if (old.isConnected() && old.equals(node.getUserObject()) && old.getLogin().equals(node.getUserObject().getLogin())) {
					node = oldNode;
					oldNodes.remove(oldNode);
					break;
				}
			}
			root.add(node);
		}
		for (ConnectionNode oldNode : oldNodes) {
			disconnect(oldNode);
		}
		getModel().reload();
	}

	private void disconnect(ConnectionNode node) throws GarvoRoException {
		try {
			node.getUserObject().disconnect(true);
		} catch (SQLException e) {
			throw new GarvoRoException(e);
		}
		node.removeAllChildren();
		if (node.getUserObject() == getModel().getCurrentConnection()) {
			getModel().setCurrentConnection(null);
		}
	}

	@Override
	public DbTreeModel getModel() {
		return (DbTreeModel) super.getModel();
	}

	public DbTreeController getController() {
		return controller;
	}

	public void registerListener(DbTreeController controller) {
		this.controller = controller;
		addTreeSelectionListener(controller);
		addMouseListener(controller);
	}

	/**
	 * The node's own object, which is the one in the list read from configs/conn.xml.
	 */
	public ConnectionObject getObjFromConnections(ConnectionNode node) {
		return null == node ? null : node.getUserObject();
	}

	public ConnectionNode getSelectedConnectionNode(TreePath path) {
		return (null != path && path.getPathCount() > 1) ? (ConnectionNode) path.getPathComponent(1) : null;
	}

	public void selectPathToVisible(TreePath path) {
		setSelectionPath(path);
		scrollPathToVisible(path);
	}

	public void expandNode(DefaultMutableTreeNode node) {
		expandPath(new TreePath(node.getPath()));
	}

	@Override
	public ConnectionObject getCurrentConnection() {
		return controller.getCurrentConnection();
	}

	@Override
	public void openDbWizard() {
		controller.openDbWizard();
	}

	@Override
	public boolean isSomethingConnected() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (((ConnectionNode) root.getChildAt(i)).getUserObject().isConnected()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void disconnectAll() throws GarvoRoException {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			ConnectionNode node = (ConnectionNode) root.getChildAt(i);
			if (node.getUserObject().isConnected()) {
				disconnect(node);
				getModel().nodeStructureChanged(node);
			}
		}
	}

	@Override
	public void refreshTree() throws GarvoRoException {
		loadConnections();
	}

	@Override
	public void refreshTreeAfterTableCreation(String databaseName, String tableName) {
		controller.refreshTreeAfterTableCreation(databaseName, tableName);
	}
}
