/*
 * A window for managing SQL marks, shown as a tree of folders and marks built from a DOM document.
 * Toolbar actions read the tree's last selected node and report "Select node for action." when it
 * is missing; otherwise they change markTree and pass the tree root to the main frame's
 * updateSqlMarksChanges. Editing or copying a mark opens SqlMarksJDialog, and moving opens
 * MoveMarksDialog, which afterwards calls resetTree to rebuild this tree. Inserting shows an input
 * panel on the east side with the toolbar disabled. editItem validates the panel and inserts a new
 * mark, then closePanel removes the panel and enables the toolbar again.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import garvoro.cmd.sql.SqlmarkObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.dbtree.SqlmarkTree;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.toolbar.SqlmarksMngToolbar;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

import org.w3c.dom.Document;

public class MngSqlmarksDialog extends AbstractJDialog
{
	//****************Visual components***********************************************
	protected JTextField name;
	/**
	 * Replaced by new components on each addInsertNode call; read by checkFields and
	 * getSqlMarkObj.
	 */
	protected JTextArea val, desc;
	
	private SqlmarkTree markTree;
	/**
	 * Input panel currently shown on the east side, or null after closePanel.
	 */
	private JPanel panel;
	
	private JScrollPane treeView;
	
	private SqlmarksMngToolbar toolbar;
	
	/**
	 * Constructor.
	 * 
	 * @param parent		parent frame.
	 * @param tree			DOM, must be org.w3c.dom.Document
	 */
	public MngSqlmarksDialog(MainJFrame parent , Document tree)
	{
		super(parent);
		getContentPane().setLayout(new BorderLayout());
		// init adds the tree to the center and packs; the toolbar is added afterwards, and setSize
		// then replaces the packed size with 300 by 300.
		this.init(tree, parent.getIconPathForSqlMarks());
		toolbar = new SqlmarksMngToolbar(this);
		getContentPane().add(toolbar, BorderLayout.NORTH);
		setSize(300 , 300);
	}

	private void init(Document tree, String [] iconPath)
	{
		markTree = new SqlmarkTree(tree , iconPath);
		markTree.expandPath(new TreePath(markTree.getRoot()));
		treeView = new JScrollPane(markTree);
		markTree.expandPath(new TreePath(markTree.getRoot()));
		getContentPane().add(treeView , BorderLayout.CENTER);
		pack();
	}
	
	/**
	 * Reset the tree.
	 * 
	 * @param newTree
	 */
	public void resetTree(Document newTree)
	{
		// The old scroll pane is removed before init adds a new one in the same center position;
		// the toolbar and any open input panel stay in place.
		remove(treeView);
		init(newTree, getParent().getIconPathForSqlMarks());
		repaint();
	}
	
	public void deleteNode()
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		// The root cannot be deleted, and nothing changes unless the user answers Yes.
		if(selectedNode == null || selectedNode.isRoot())
		{
			handleException("Select node for action.");
			return;
		}
		int option = JOptionPane.showConfirmDialog(MngSqlmarksDialog.this, "Do you realy want to delete the node?", "Danger!",
				JOptionPane.YES_NO_OPTION);
		if(option == JOptionPane.YES_OPTION)
		{
			markTree.deleteNode(selectedNode);
			getParent().updateSqlMarksChanges(markTree.getRoot());
		}
	}
	
	public void editNode()
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		if(selectedNode != null && !selectedNode.isRoot())
		{
			// Nodes that do not allow children are marks and are edited in SqlMarksJDialog in
			// "upd" mode; a folder only gets a new name.
			if(!selectedNode.getAllowsChildren())
			{
				SqlMarksJDialog dialog = new SqlMarksJDialog(getParent(), markTree, selectedNode, "upd");
				dialog.setVisible(true);
				return;
			}
			else
			{
				String newName = JOptionPane.showInputDialog(this, "Folder new name:", "Edit folder name", JOptionPane.PLAIN_MESSAGE);
				// Cancel returns null and an empty answer is ignored, so the folder keeps its
				// name.
				if(newName == null || newName.length() <= 0)
				{
					return;
				}
				else
				{
					markTree.editNode(selectedNode, newName);
					getParent().updateSqlMarksChanges(markTree.getRoot());
				}
			}
		}
		else
		{
			handleException("Select node for action.");
			return;
		}
	}
	
	public void insertNode()
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		// Unlike the other actions, the root is accepted here, so a mark can be created in the top
		// folder.
		if(selectedNode == null)
		{
			handleException("Select node for action.");
			return;
		}
		// New-mode panel, so no node is passed; the toolbar stays disabled until closePanel
		// enables it.
		addInsertNode(null, true, false);
		setEnabledNodes(false);
		toolbar.setEnabledItems(false);
	}

	// Currently does nothing.
	private void setEnabledNodes(boolean enabled)
	{
	}
	
	public void addInsertNode(DefaultMutableTreeNode node, boolean isNew, boolean isCopy)
	{
		String labelText = null;
		
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JLabel nameLabel = UiUtils.createLabel("addSqlmarksDialog.name");
		panel.add(nameLabel);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		// When isNew is false, node's user object supplies the starting texts; name and value
		// accept either a SqlmarkObject or a plain String, while the description is read only from
		// a SqlmarkObject.
		if(isNew)
		{
			name = new JTextField();
		}
		else
		{
			if(node.getUserObject() instanceof SqlmarkObject)
				name = new JTextField(((SqlmarkObject) node.getUserObject()).getName());
			else
				name = new JTextField((String) node.getUserObject());
		}
		name.setColumns(10); //The reserved column width.
		panel.add(name);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		nameLabel.setLabelFor(name);
		labelText = "addSqlmarksDialog.value";
		JLabel valueLabel = UiUtils.createLabel(labelText);
		panel.add(valueLabel);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		if(isNew)
		{
			val = new JTextArea();
		}
		else
		{
			if(node.getUserObject() instanceof SqlmarkObject)
				val = new JTextArea(((SqlmarkObject) node.getUserObject()).getValue());
			else
				val = new JTextArea((String) node.getUserObject());
		}
		val.setEditable(true);
		val.setLineWrap(true);
		// The value area wraps lines and scrolls; its pane is 200 by 150 as both minimum and
		// preferred size, and the description pane is 100 by 50.
		JScrollPane valuePane = new JScrollPane(val,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		valuePane.setMinimumSize(new Dimension(200, 150));
		valuePane.setPreferredSize(new Dimension(200, 150));
		panel.add(valuePane);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		valueLabel.setLabelFor(val);
		labelText = "addSqlmarksDialog.desc";
		JLabel descLabel = UiUtils.createLabel(labelText);
		panel.add(descLabel);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		if(isNew)
		{
			desc = new JTextArea();
		}
		else
		{
			desc = new JTextArea(((SqlmarkObject) node.getUserObject()).getDesc());
		}
		desc.setEditable(true);
		desc.setLineWrap(true);
		JScrollPane descPane = new JScrollPane(desc,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		descPane.setMinimumSize(new Dimension(100, 50));
		descPane.setPreferredSize(new Dimension(100, 50));
		panel.add(descPane);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		descLabel.setLabelFor(desc);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton confirmButton = null;
		// Only the label differs between modes: both buttons call editItem, which always inserts a
		// new mark.
		if (isNew || isCopy)
		{
			confirmButton = new JButton("Create");
		}
		else
		{
			confirmButton = new JButton("Edit");
		}
		confirmButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editItem();
			}
		});
		buttonPanel.add(confirmButton);
		JButton closeButton = this.getParent().getGuiFactory().createButton("Cancel");
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				closePanel();
			}
		});
		buttonPanel.add(closeButton);
		panel.add(buttonPanel);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The panel sits east of the tree, and pack grows the dialog to fit it.
		this.getContentPane().add(panel, BorderLayout.EAST);
		pack();
		repaint();
	}
	
	protected void closePanel()
	{
		// Clearing the reference lets the next addInsertNode build a fresh panel; the toolbar
		// disabled by insertNode is enabled again.
		this.getContentPane().remove(panel);
		panel = null;
		toolbar.setEnabledItems(true);

		repaint();
		pack();
	}

	protected void editItem()
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		try
		{
			// checkNode must run before getAllowsChildren so a null selection is never used; any
			// failed check leaves the panel open and passes the exception to the main frame.
			checkNode(selectedNode);
			checkFields();
			if(!selectedNode.getAllowsChildren())
			{
				// With a mark selected, the new mark goes into that mark's parent folder.
				selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
			}
			// A null current name makes every name go through the used-name lookup, so a name that
			// already exists is refused.
			checkUsedName(name.getText().trim(), null);
			insertItem(selectedNode);
			closePanel();
		}
		catch(GarvoRoException e)
		{
			this.getParent().handleException(e);
		}
	}

	private void insertItem(DefaultMutableTreeNode selectedNode)
	{
		markTree.insertItem(selectedNode, getSqlMarkObj());
		getParent().updateSqlMarksChanges(markTree.getRoot());
	}
	
	private SqlmarkObject getSqlMarkObj()
	{
		SqlmarkObject object = new SqlmarkObject();
		object.setName(name.getText().trim());
		// The value is trimmed and then passed through SQLStringUtils.trimSqlFromSpaces; name and
		// description are only trimmed.
		object.setValue(SQLStringUtils.trimSqlFromSpaces(val.getText().trim()));
		object.setDesc(desc.getText() != null ? desc.getText().trim() : null);
		return object;
	}

	private void checkNode(DefaultMutableTreeNode selectedNode) throws GarvoRoException
	{
		if(selectedNode == null)
		{
			throw new GarvoRoException("Select node for action.");
		}
	}
	
	/**
	 * Checks for input field to be not empty.
	 * 
	 * @throws GarvoRoException
	 */
	private void checkFields() throws GarvoRoException
	{
		if(StringUtil.isNullOrEmtpyString(name.getText()) || StringUtil.isNullOrEmtpyString(val.getText()))
		{
			throw new GarvoRoException("Fill input fields.");
		}
	}
	
	/**
	 * Checks the selected node, the input fields and whether the name is already used.
	 * 
	 * @param selectedNode
	 * @throws GarvoRoException
	 */
	private void checkInputFields(DefaultMutableTreeNode selectedNode) throws GarvoRoException
	{
		// Runs the same three checks as editItem in the same order, but does not replace a
		// selected mark by its parent folder.
		checkNode(selectedNode);
		checkFields();
		checkUsedName(name.getText().trim(), null);
	}
	
	/**
	 * Checks whether 'newString' is already used as a name in the tree.
	 * 
	 * @param newString
	 * @throws GarvoRoException
	 */
	private void checkUsedName(String newString, String currentString) throws GarvoRoException
	{
		// The lookup runs when there is no current name or the new one differs: "a" against
		// current "a" skips it, while "a" against "b" or against null looks it up.
		if ((currentString != null && !newString.equals(currentString)) || currentString == null)
		{
			if (this.getParent().isUsedName(newString))
			{
				throw new GarvoRoException("Name or text is already used.");
			}
		}
	}
	
	/**
	 * Creates new folder object in tree. If a mark is selected, the folder is
	 * created in its parent folder.
	 */
	public void newFolder()
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		if(selectedNode != null)
		{
			
			// A selected mark is replaced by its parent, so the new folder is created beside the
			// mark.
			if(!selectedNode.getAllowsChildren())
			{
				selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
			}
			String folderName = JOptionPane.showInputDialog(this, "Folder new name:", "Create folder", JOptionPane.PLAIN_MESSAGE);
			if(folderName != null && folderName.length()>0)
			{
				markTree.insertFolder(selectedNode, folderName);
				getParent().updateSqlMarksChanges(markTree.getRoot());
			}
		}
		else
		{
			handleException("Select node for action.");
			return;
		}
	}
	
	public void moveNode()
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		if(selectedNode != null && !selectedNode.isRoot())
		{
			// The move itself happens in MoveMarksDialog, which builds its own tree and later
			// calls resetTree on this dialog.
			MoveMarksDialog d = new MoveMarksDialog(getParent(), selectedNode, this, props);
			d.setVisible(true);
		}
		else
		{
			handleException("Select node for action.");
			return;
		}
	}
	
	public void copyNode()
	{
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		if(selectedNode != null && !selectedNode.isRoot())
		{	
			// Marks are copied through SqlMarksJDialog in "cp" mode; for a folder, insertFolder
			// gets the selected folder itself as the parent, with the entered name.
			if(!selectedNode.getAllowsChildren())
			{
				SqlMarksJDialog dialog = new SqlMarksJDialog(getParent(), markTree, selectedNode, "cp");
				dialog.setVisible(true);
				return;
			}
			else
			{
				String newName = JOptionPane.showInputDialog(this, "Folder new name:", "Edit folder name", JOptionPane.PLAIN_MESSAGE);
				if(newName == null || newName.length() <= 0)
				{
					return;
				}
				else
				{
					markTree.insertFolder(selectedNode, newName);
					getParent().updateSqlMarksChanges(markTree.getRoot());
				}
			}
		}
		else
		{
			handleException("Select node for action.");
			return;
		}
	}
	
	/**
	 * Changes an order of elements in the tree by moving selected ones
	 * up.
	 */
	public void mvUp()
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		if (node != null && !node.isRoot())
		{
			markTree.mvUp(node);
			// Each move persists the whole tree by passing its root to the main frame.
			getParent().updateSqlMarksChanges(markTree.getRoot());
		}
		else
		{
			handleException("Select node for action.");
			return;
		}
	}
	
	/**
	 * Changes an order of elements in the tree by moving selected ones
	 * down.
	 */
	public void mvDown()
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		if (node != null && !node.isRoot())
		{
			markTree.mvDown(node);
			getParent().updateSqlMarksChanges(markTree.getRoot());
		}
		else
		{
			handleException("Select node for action.");
			return;
		}
	}
}
