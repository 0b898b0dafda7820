package garvoro.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import garvoro.ui.dbtree.SqlmarkTree;
import garvoro.ui.frame.MainJFrame;

import org.w3c.dom.Document;

/**
 * Adds a SQL mark: the mark dialog in its "ins" action, with the tree to pick the folder.
 */
public class AddSqlmarksDialog extends SqlMarksJDialog {

	public AddSqlmarksDialog(MainJFrame parent, Document doc) {
		super(parent, new SqlmarkTree(doc, parent.getIconPathForSqlMarks()), null, "ins");
		markTree.expandPath(new TreePath(markTree.getRoot()));
		getContentPane().add(new JScrollPane(markTree), BorderLayout.CENTER);
		pack();
	}

	/** Create inserts into the folder selected in the tree. */
	@Override
	protected void editItem() {
		createItem();
	}
}
