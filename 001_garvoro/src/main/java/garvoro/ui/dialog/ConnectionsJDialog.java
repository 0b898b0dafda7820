package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.ConnectionsDoc;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SelectableTablePanel;
import garvoro.ui.table.DefaultTable;

/**
 * Manages the connections of configs/conn.xml: new, edit (through LoginJDialog), delete, up and
 * down. Every change is saved at once; the frame refreshes the tree when the dialog closes.
 */
public class ConnectionsJDialog extends AbstractJDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private ConnectionsTable table = null;
	private SelectableTablePanel tablePanel = null;
	// Row of the connection that the open LoginJDialog edits.
	private int editedIndex = -1;

	/** Throws when configs/conn.xml can't be read, so no save overwrites it with an empty list. */
	public ConnectionsJDialog(MainJFrame parent) throws GarvoRoException {
		super(parent, "Connections");
		table = new ConnectionsTable(new ConnectionsTableModel(new ConnectionsDoc()));
		tablePanel = new SelectableTablePanel(table);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tablePanel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout());
		for (String text : new String[] { "New", "Edit", "Delete", "Up", "Down", "Close" }) {
			JButton button = getParent().getGuiFactory().createButton(text);
			button.addActionListener(this);
			buttons.add(button);
		}
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Buttons are told apart by their text. Edit, Delete, Up and Down act on the selected row.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		String command = ((JButton) event.getSource()).getText();
		ConnectionsTableModel model = table.getModel();
		int i = table.getSelectedRow();
		int size = model.getRowCount();
		try {
			if ("New".equals(command)) {
				new LoginJDialog(this).setVisible(true);
			} else if ("Close".equals(command)) {
				dispose();
			} else if (i < 0) {
				handleException("Choose a connection.");
			} else if ("Edit".equals(command)) {
				editedIndex = i;
				new LoginJDialog(model.getDoc().getValues().get(i), this).setVisible(true);
			} else if ("Delete".equals(command)) {
				model.getDoc().deleteObj(i);
				model.fireTableDataChanged();
				select(Math.min(i, size - 2));
			} else if ("Up".equals(command) && i > 0) {
				select(model.getDoc().moveObjUp(i));
			} else if ("Down".equals(command) && i < size - 1) {
				select(model.getDoc().moveObjDown(i));
			}
		} catch (GarvoRoException e) {
			handleException(e);
		}
	}

	private void select(int i) {
		table.getModel().fireTableDataChanged();
		if (i >= 0) {
			tablePanel.setSelectedIndex(i);
		}
	}

	/**
	 * Saves a new connection (its password is already stored by LoginJDialog) and selects it.
	 */
	public void insertObj(ConnectionObject obj) throws GarvoRoException {
		table.getModel().getDoc().insertObj(obj);
		select(table.getModel().getRowCount() - 1);
	}

	/**
	 * Saves the edited connection with its encoded password, or none when null.
	 */
	public void updateObj(ConnectionObject obj, char[] encodedPsswd) throws GarvoRoException {
		table.getModel().getDoc().updateObj(editedIndex, obj, encodedPsswd);
		select(editedIndex);
	}

	public ConnectionsTable getConnectionsJTable() {
		return table;
	}

	/**
	 * The list of connections; its model is the dialog's ConnectionsTableModel.
	 */
	public static class ConnectionsTable extends DefaultTable {

		private static final long serialVersionUID = 1L;

		public ConnectionsTable(ConnectionsTableModel model) {
			super(model);
		}

		@Override
		public ConnectionsTableModel getModel() {
			return (ConnectionsTableModel) super.getModel();
		}
	}

	/**
	 * The rows of a ConnectionsDoc; it also encodes passwords for LoginJDialog.
	 */
	public static class ConnectionsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		private static final String[] COLUMNS = { "Alias", "Server", "Port", "Login", "Comment" };

		private ConnectionsDoc doc = null;

		public ConnectionsTableModel(ConnectionsDoc doc) {
			this.doc = doc;
		}

		public ConnectionsDoc getDoc() {
			return doc;
		}

		public char[] encodePsswd(char[] psswd) throws GarvoRoException {
			return doc.encodePsswd(psswd);
		}

		@Override
		public int getRowCount() {
			return null == doc.getValues() ? 0 : doc.getValues().size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			ConnectionObject obj = doc.getValues().get(row);
			switch (column) {
			case 0:
				return obj.getAlias();
			case 1:
				return obj.getServer();
			case 2:
				return obj.getPort();
			case 3:
				return obj.getLogin();
			default:
				return obj.getComment();
			}
		}
	}
}
