package garvoro.ui.dbtree;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import garvoro.cmd.sql.SqlmarkObject;
import garvoro.ui.menu.SqlmarksMenu;
import garvoro.utils.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tree of the SQL marks document. Folders allow children and hold their name, marks do not
 * allow children and hold a SqlmarkObject. Every change goes through the model, so the tree
 * repaints; the caller saves the root afterwards.
 */
public class SqlmarkTree extends JTree {

    private DefaultTreeModel model;

    /**
     * @param doc       the SQLMARKS document
     * @param iconPath  the folder icon, then the mark icon
     */
    public SqlmarkTree(Document doc, String[] iconPath) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(SqlmarksMenu.SQLMARKS, true);
        addChildren(doc.getDocumentElement(), root);
        model = new DefaultTreeModel(root, true);
        setModel(model);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setOpenIcon(Util.createIcon(iconPath[0]));
        renderer.setClosedIcon(Util.createIcon(iconPath[0]));
        renderer.setLeafIcon(Util.createIcon(iconPath[1]));
        setCellRenderer(renderer);
    }

    private void addChildren(Node parent, DefaultMutableTreeNode treeNode) {
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if ("FOLDER".equals(node.getNodeName())) {
                DefaultMutableTreeNode folder = new DefaultMutableTreeNode(((Element) node).getAttribute("id"), true);
                treeNode.add(folder);
                addChildren(node, folder);
            } else if ("ITEM".equals(node.getNodeName())) {
                Element e = (Element) node;
                SqlmarkObject so = new SqlmarkObject();
                so.setName(e.getAttribute("id"));
                so.setValue(e.getAttribute("val"));
                so.setDesc(e.getAttribute("desc"));
                treeNode.add(new DefaultMutableTreeNode(so, false));
            }
        }
    }

    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObject instanceof SqlmarkObject) {
            return ((SqlmarkObject) userObject).getName();
        }
        return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }

    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) model.getRoot();
    }

    /** A mark given as the folder stands for its own folder. */
    public void insertItem(DefaultMutableTreeNode folder, SqlmarkObject sqlmark) {
        if (!folder.getAllowsChildren()) {
            folder = (DefaultMutableTreeNode) folder.getParent();
        }
        model.insertNodeInto(new DefaultMutableTreeNode(sqlmark, false), folder, folder.getChildCount());
    }

    public void insertFolder(DefaultMutableTreeNode parent, String name) {
        model.insertNodeInto(new DefaultMutableTreeNode(name, true), parent, parent.getChildCount());
    }

    public void editNode(DefaultMutableTreeNode node, SqlmarkObject sqlmark) {
        model.valueForPathChanged(new TreePath(node.getPath()), sqlmark);
    }

    public void editNode(DefaultMutableTreeNode node, String folderName) {
        model.valueForPathChanged(new TreePath(node.getPath()), folderName);
    }

    public void deleteNode(DefaultMutableTreeNode node) {
        model.removeNodeFromParent(node);
    }

    public void mvUp(DefaultMutableTreeNode node) {
        move(node, -1);
    }

    public void mvDown(DefaultMutableTreeNode node) {
        move(node, 1);
    }

    /** Swaps the node with its neighbour; nothing happens at either end. */
    private void move(DefaultMutableTreeNode node, int step) {
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        int index = parent.getIndex(node) + step;
        if (index >= 0 && index < parent.getChildCount()) {
            model.removeNodeFromParent(node);
            model.insertNodeInto(node, parent, index);
            setSelectionPath(new TreePath(node.getPath()));
        }
    }

    /**
     * Finds the first node, root aside, holding the folder name or a mark of the same name, as
     * taken from another tree of the same document.
     */
    public DefaultMutableTreeNode findNode(Object userObject) {
        Enumeration<?> nodes = getRoot().preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object found = node.getUserObject();
            if (!node.isRoot() && (userObject instanceof SqlmarkObject ? found instanceof SqlmarkObject
                    && ((SqlmarkObject) found).getName().equals(((SqlmarkObject) userObject).getName())
                    : userObject.equals(found))) {
                return node;
            }
        }
        return null;
    }

    /** A folder is not moved into itself or into one of its own folders. */
    public void moveNode(DefaultMutableTreeNode from, DefaultMutableTreeNode toFolder) {
        if (!from.isNodeDescendant(toFolder)) {
            model.removeNodeFromParent(from);
            model.insertNodeInto(from, toFolder, toFolder.getChildCount());
        }
    }
}
