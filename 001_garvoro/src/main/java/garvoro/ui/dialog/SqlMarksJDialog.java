/*
 * Shows a form with a name, an SQL value and a description for one SQL mark in a SqlmarkTree. For
 * an insert the form starts empty; otherwise it is filled from the selected node, whose user
 * object is either a SqlmarkObject or a plain String. The Create or Edit button runs editItem,
 * which validates the input and then either inserts a new mark or edits the selected node. After a
 * change it passes the tree root to the parent, and it closes the dialog only if nothing failed.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.SqlmarkObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.dbtree.SqlmarkTree;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

public class SqlMarksJDialog extends AbstractJDialog {

	protected JTextField name;
	protected JTextArea val;
	protected JTextArea desc;

	protected DefaultMutableTreeNode selNode;
	protected SqlmarkTree markTree;
	/**
	 * "ins" starts an empty form that is inserted as a new mark, "cp" fills the form from selNode
	 * and also inserts a new mark, and any other value edits selNode in place.
	 */
	protected String action;

	public SqlMarksJDialog(MainJFrame parent, SqlmarkTree markTree, DefaultMutableTreeNode currSelectedNode, String action) {
		super(parent, action);
		this.selNode = currSelectedNode;
		this.markTree = markTree;
		this.action = action;

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getInputPanel(), BorderLayout.NORTH);
		pack();
	}

	private boolean isInsert() {
		return "ins".equals(action);
	}

	private boolean isCopy() {
		return "cp".equals(action);
	}

	protected JPanel getInputPanel() {
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.Y_AXIS));
		JLabel jlabel = UiUtils.createLabel("addSqlmarksDialog.name");
		jpanel.add(jlabel);
		jpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		if (isInsert()) {
			name = new JTextField();
		} else {
			Object userObj = selNode.getUserObject();
			if (userObj instanceof SqlmarkObject) {
				name = new JTextField(((SqlmarkObject) userObj).getName());
			} else {
				// A String node fills both the name and the value with the same text, and leaves
				// the description empty.
				name = new JTextField((String) selNode.getUserObject());
			}
		}
		name.setColumns(10);
		jpanel.add(name);
		jpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		jlabel.setLabelFor(name);
		JLabel valLablel = UiUtils.createLabel("addSqlmarksDialog.value");
		jpanel.add(valLablel);
		jpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		if (isInsert()) {
			val = new JTextArea();
		} else {
			Object userObj = selNode.getUserObject();
			if (userObj instanceof SqlmarkObject) {
				val = new JTextArea(((SqlmarkObject) userObj).getValue());
			} else {
				val = new JTextArea((String) selNode.getUserObject());
			}
		}
		val.setEditable(true);
		val.setLineWrap(true);
		JScrollPane jscrollpane = new JScrollPane(val, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jscrollpane.setMinimumSize(new Dimension(200, 150));
		jscrollpane.setPreferredSize(new Dimension(200, 150));
		jpanel.add(jscrollpane);
		jpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		valLablel.setLabelFor(val);
		JLabel descLabel = UiUtils.createLabel("addSqlmarksDialog.desc");
		jpanel.add(descLabel);
		jpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		if (isInsert()) {
			desc = new JTextArea();
		} else {
			Object userObj = selNode.getUserObject();
			if (userObj instanceof SqlmarkObject) {
				desc = new JTextArea(((SqlmarkObject) userObj).getDesc());
			} else {
				desc = new JTextArea();
			}
		}
		desc.setEditable(true);
		desc.setLineWrap(true);
		JScrollPane scroller = new JScrollPane(desc, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setMinimumSize(new Dimension(100, 50));
		scroller.setPreferredSize(new Dimension(100, 50));
		jpanel.add(scroller);
		jpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		descLabel.setLabelFor(desc);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton button = null;
		// Both insert and copy create a new mark, so they share the Create label.
		if (isInsert() || isCopy()) {
			button = new JButton("Create");
		} else {
			button = new JButton("Edit");
		}
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionevent) {
				editItem();
			}
		});
		buttonPanel.add(button);
		JButton cancelButton = getParent().getGuiFactory().createButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionevent) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		jpanel.add(buttonPanel);
		jpanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return jpanel;
	}

	/**
	 * Unlike editItem, this uses the tree's current selection rather than selNode and reports
	 * errors through this dialog's own handleException.
	 */
	public void createItem() {
		DefaultMutableTreeNode defaultmutabletreenode = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
		try {
			checkInputFields(defaultmutabletreenode);
			insertItem(defaultmutabletreenode);
			dispose();
		} catch (GarvoRoException e) {
			handleException(e);
		}
	}

	private SqlmarkObject getSqlMarkObj() {
		SqlmarkObject sqlmarkobject = new SqlmarkObject();
		sqlmarkobject.setName(name.getText().trim());
		// The value is trimmed first and then passed through SQLStringUtils.trimSqlFromSpaces
		// before it is stored.
		sqlmarkobject.setValue(SQLStringUtils.trimSqlFromSpaces(val.getText().trim()));
		sqlmarkobject.setDesc(desc.getText() != null ? desc.getText().trim() : null);
		return sqlmarkobject;
	}

	private void insertItem(DefaultMutableTreeNode defaultmutabletreenode) {
		markTree.insertItem(defaultmutabletreenode, getSqlMarkObj());
		// The parent receives the whole root after every insert, not just the changed node.
		getParent().updateSqlMarksChanges(markTree.getRoot());
	}

	private void checkUsedName(String newName, String oldName) throws GarvoRoException {
		// This reduces to: oldName is null, or newName differs from it. Editing "a" and keeping
		// "a" skips the lookup, while renaming it to "b" checks isUsedName("b").
		if ((oldName != null && !newName.equals(oldName)) || oldName == null)
			if (getParent().isUsedName(newName))
				throw new GarvoRoException("Name or text is already used.");
	}

	private void checkNode(DefaultMutableTreeNode defaultmutabletreenode) throws GarvoRoException {
		if (defaultmutabletreenode == null)
			throw new GarvoRoException("Select node for action.");
		else
			return;
	}

	private void checkFields() throws GarvoRoException {
		// Checks the raw text, before the trimming that getSqlMarkObj applies.
		if (StringUtil.isNullOrEmtpyString(name.getText()) || StringUtil.isNullOrEmtpyString(val.getText()))
			throw new GarvoRoException("Fill input fields.");
		else
			return;
	}

	private void checkInputFields(DefaultMutableTreeNode defaultmutabletreenode) throws GarvoRoException {
		checkNode(defaultmutabletreenode);
		checkFields();
		// Passing no old name means any name that isUsedName reports is rejected.
		checkUsedName(name.getText().trim(), null);
	}

	protected void editItem() {
		try {
			checkNode(selNode);
			checkFields();
			if (isInsert() || isCopy()) {
				// a new mark goes into the folder, not under a leaf
				if (!selNode.getAllowsChildren()) {
					selNode = (DefaultMutableTreeNode) selNode.getParent();
				}
				// With no old name the lookup always runs, so a copy that keeps its source's name
				// is rejected whenever isUsedName reports that name.
				checkUsedName(name.getText().trim(), null);

				insertItem(selNode);
			} else {
				// The node's old name (a SqlmarkObject's name or the plain String) lets the mark
				// keep its own name without failing the duplicate check.
				checkUsedName(name.getText().trim(), selNode.getUserObject().toString());

				// Replaces the selected node's content with the form values, then passes the
				// updated root to the parent.
				markTree.editNode(selNode, getSqlMarkObj());
				getParent().updateSqlMarksChanges(markTree.getRoot());
			}
			// Skipped when a check throws, so the dialog stays open with the user's input for
			// correction.
			dispose();
		} catch (GarvoRoException e) {
			getParent().handleException(e);
		}
	}
}
