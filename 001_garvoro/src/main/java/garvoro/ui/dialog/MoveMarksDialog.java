/*
 * A dialog for choosing the destination folder of a SQL mark or folder. It builds a separate
 * SqlmarkTree from the main frame's current document and finds in it the node matching the one
 * selected in the manage dialog, so the move is made on this tree. moveToFolder resolves the
 * target folder and refuses a move to where the node already is. Otherwise it moves the node,
 * passes this tree's root to the main frame, and rebuilds the manage dialog's tree from the
 * frame's document.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import garvoro.ui.dbtree.SqlmarkTree;
import garvoro.ui.frame.MainJFrame;

public class MoveMarksDialog extends AbstractJDialog
{
	private SqlmarkTree markTree;
	private DefaultMutableTreeNode fromNode;
	private MngSqlmarksDialog mngDialog;
	
	/**
	 * Constructor.
	 * 
	 * @param parent		parent JFrame
	 * @param node			selected node in manageDialog
	 * @param mngDialog		Manage dialog
	 * @param props			program properties
	 */
	public MoveMarksDialog(MainJFrame parent, DefaultMutableTreeNode node, MngSqlmarksDialog mngDialog, Properties props)
	{
		super(parent);
		
		markTree = new SqlmarkTree(parent.getDocForTree(), parent.getIconPathForSqlMarks());
		// The node passed in belongs to the manage dialog's tree, so findNode locates its
		// counterpart here by user object, and moveNode then works on nodes of markTree.
		fromNode = markTree.findNode(node.getUserObject());
		this.mngDialog = mngDialog;
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		markTree.expandPath(new TreePath(markTree.getRoot()));
		JScrollPane tree = new JScrollPane(markTree);
		mainPanel.add(tree, BorderLayout.NORTH);
		JPanel buttonPanel = new JPanel();
		JButton mvButton = new JButton("Move");
		mvButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveToFolder();
			}
		});
		buttonPanel.add(mvButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MoveMarksDialog.this.dispose();
			}
		});
		buttonPanel.add(cancelButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().setSize(new Dimension(200, 50));
		pack();
	}
	
	public void moveToFolder()
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		if(selectedNode == null)
		{
			handleException("Select node for action.");
			return;
		}
		if(!selectedNode.getAllowsChildren())
		{
			selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
		}
		// Example: while moving a mark in folder A, the user selects another mark in A; the target
		// becomes A, which equals fromNode's parent, so the move is refused. Selecting fromNode
		// itself, when it is a folder, is refused too.
		if(selectedNode.equals(fromNode.getParent()) ||
				(selectedNode.getAllowsChildren() && fromNode.equals(selectedNode)))
		{
			handleException("Destination is the same. Select different one.");
			return;
		}
		markTree.moveNode(fromNode, selectedNode);
		getParent().updateSqlMarksChanges(markTree.getRoot());
		// The manage dialog is rebuilt from the frame's document only after the changed root has
		// been passed to updateSqlMarksChanges.
		mngDialog.resetTree(getParent().getDocForTree());
		MoveMarksDialog.this.dispose();
	}
}
