package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;

/**
 * Creates a database on the named connection of the tree: name, "if not exists", character set and
 * collation. The constructor shows the dialog. After the database is created the connection is
 * refreshed, and the tree lists and selects the new database.
 */
public class CreateDbWzrd extends AbstractJDialog {

	private ConnectionNode node = null;
	private ConnectionObject connection = null;

	JTextField tName = new JTextField(15);
	JCheckBox cIfNotExists = new JCheckBox();
	JComboBox<String> cCharset = new JComboBox<String>();
	JTextField tCollation = new JTextField(15);

	public CreateDbWzrd(MainJFrame parent, String connectionName) throws GarvoRoException {
		super(parent, "Create database");
		this.node = findConnectionNode(connectionName);
		this.connection = node.getUserObject();

		// The character sets of the server, less those Java cannot read; an empty entry leaves the
		// server default.
		cCharset.addItem("");
		List<String> charsets = SQLUtils.getCharacterSet(connection);
		for (int i = 0; charsets != null && i < charsets.size(); i++) {
			if (charsets.get(i) != null && ((DefaultComboBoxModel<String>) cCharset.getModel()).getIndexOf(charsets.get(i)) < 0) {
				cCharset.addItem(charsets.get(i));
			}
		}
		cCharset.setEditable(true);

		JPanel panel = new JPanel(new GridLayout(4, 2, 5, 10));
		panel.add(new JLabel("Database", JLabel.CENTER));
		panel.add(tName);
		panel.add(new JLabel("If not exists", JLabel.CENTER));
		panel.add(cIfNotExists);
		panel.add(new JLabel("Character set", JLabel.CENTER));
		panel.add(cCharset);
		panel.add(new JLabel("Collation", JLabel.CENTER));
		panel.add(tCollation);
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.NORTH);

		JPanel buttons = createButtons("Create", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				create();
			}
		});
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * The connection node of the tree whose connection has the name.
	 */
	private ConnectionNode findConnectionNode(String connectionName) throws GarvoRoException {
		TreeNode root = (TreeNode) ((DbTree) getParent().getDbTree()).getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			ConnectionNode child = (ConnectionNode) root.getChildAt(i);
			if (child.getUserObject().getCurrentName().equals(connectionName) && child.getUserObject().isConnected()) {
				return child;
			}
		}
		throw new GarvoRoException("Choose connection for new database.");
	}

	private void create() {
		String name = tName.getText().trim();
		if (StringUtil.isNullOrEmtpyString(name)) {
			handleException("Fill the database name.");
			return;
		}
		String sql = SQLStringUtils.getCrtDbSql(name, cIfNotExists.isSelected(), (String) cCharset.getSelectedItem(),
				tCollation.getText().trim());
		try {
			getParent().logGuiSql(SQLUtils.exeCrtSql(connection, sql));
		} catch (GarvoRoException e) {
			handleException(e);
			return;
		}
		dispose();
		// The tree's controller reconnects the connection and selects the new database.
		((DbTree) getParent().getDbTree()).getController().refresh(node, name);
	}
}
