/*
 * Collects a table definition in two editable grids and turns it into one CREATE TABLE statement.
 * The constructor puts combo-box editors on the type, attribute and key-kind columns and lays out
 * the panels, and tablePanel gives each grid its Add and Remove buttons. On Create, create()
 * commits any open cell edit and reads each grid row through getColumn and getConstraint. It
 * appends the SQL of each row after createStart, then switches the connection to the database and
 * runs the statement. On success the dialog closes and the tree is refreshed; an empty name, a bad
 * number or a failed statement shows a message and leaves the dialog open. The constructor does
 * not show the dialog, so the caller must call setVisible.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Constraint;
import garvoro.cmd.sql.dom.CreateTableWzrdColumn;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;

/**
 * Creates a table in a database: its name, "if not exists", a grid of columns and a list of keys
 * (the key's columns separated by commas). After the table is created the tree shows and selects it.
 */
public class CreateTableDialog extends AbstractJDialog {

	private static final String[] TYPES = { "INT", "BIGINT", "TINYINT", "SMALLINT", "DECIMAL", "DOUBLE", "VARCHAR", "CHAR",
			"TEXT", "BLOB", "DATE", "DATETIME", "TIMESTAMP", "TIME" };
	/**
	 * "_" is the attribute that a new column row starts with.
	 */
	private static final String[] ATTRIBUTES = { "_", "UNSIGNED", "UNSIGNED ZEROFILL", "BINARY" };
	private static final String[] KEYS = { "PRIMARY KEY", "UNIQUE KEY", "KEY" };

	private ConnectionObject connection = null;
	private String database = null;

	JTextField tName = new JTextField(20);
	JCheckBox cIfNotExists = new JCheckBox("If not exists");
	DefaultTableModel columns = new DefaultTableModel(new Object[] { "Name", "Type", "Size", "Decimals", "Attribute",
			"Not null", "Default", "Auto increment", "Comment" }, 0) {
		@Override
		public Class<?> getColumnClass(int col) {
			// Columns 5 and 7 (Not null, Auto increment) report Boolean, so the JTable draws and
			// edits them as check boxes; every other column is edited as text.
			return (col == 5 || col == 7) ? Boolean.class : String.class;
		}
	};
	DefaultTableModel keys = new DefaultTableModel(new Object[] { "Key", "Name", "Columns" }, 0);
	private JTable colTable = new JTable(columns);
	private JTable keyTable = new JTable(keys);

	public CreateTableDialog(MainJFrame parent, ConnectionObject connection, String database) {
		super(parent, "Create table in " + database);
		this.connection = connection;
		this.database = database;

		JComboBox<String> types = new JComboBox<String>(TYPES);
		// Being editable lets the user type a type that is not in TYPES, such as ENUM.
		types.setEditable(true);
		colTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(types));
		colTable.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JComboBox<String>(ATTRIBUTES)));
		keyTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox<String>(KEYS)));

		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel("Table"));
		north.add(tName);
		north.add(cIfNotExists);

		JScrollPane colScroll = new JScrollPane(colTable);
		colScroll.setPreferredSize(new Dimension(700, 200));
		JScrollPane keyScroll = new JScrollPane(keyTable);
		keyScroll.setPreferredSize(new Dimension(700, 100));
		JPanel center = new JPanel(new GridLayout(2, 1, 5, 5));
		// These are the starting values of an added row, in the column order of the model: type
		// INT, attribute "_" and both flags false.
		center.add(tablePanel("Columns", colScroll, colTable, new Object[] { "", "INT", null, null, "_", false, null, false, null }));
		center.add(tablePanel("Keys", keyScroll, keyTable, new Object[] { "PRIMARY KEY", null, null }));

		JPanel buttons = createButtons("Create", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				create();
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * A titled panel with the table and its Add and Remove buttons; Add appends a row of the
	 * given values.
	 */
	private JPanel tablePanel(String title, JScrollPane scroll, final JTable table, final Object[] newRow) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(title));
		panel.add(scroll, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(2, 1, 5, 5));
		JButton add = getParent().getGuiFactory().createButton("Add");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((DefaultTableModel) table.getModel()).addRow(newRow);
			}
		});
		buttons.add(add);
		JButton remove = getParent().getGuiFactory().createButton("Remove");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancelling first stops an open editor from writing its value into a row that is
				// about to be removed or shifted.
				if (table.isEditing()) table.getCellEditor().cancelCellEditing();
				if (table.getSelectedRow() >= 0) ((DefaultTableModel) table.getModel()).removeRow(table.getSelectedRow());
			}
		});
		buttons.add(remove);
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		panel.add(east, BorderLayout.EAST);
		return panel;
	}

	private String text(DefaultTableModel model, int row, int col) {
		Object value = model.getValueAt(row, col);
		// A null cell stays null, and any other value is trimmed, so " 12 " becomes "12".
		return value == null ? null : value.toString().trim();
	}

	private Integer number(String text) {
		// Null or empty text means no value. Text that is not a whole number throws
		// NumberFormatException, which create() reports: "10" gives 10, while "1.5" throws.
		return StringUtil.isNullOrEmtpyString(text) ? null : Integer.valueOf(text);
	}

	private CreateTableWzrdColumn getColumn(int row) {
		CreateTableWzrdColumn column = new CreateTableWzrdColumn();
		column.setName(text(columns, row, 0));
		column.setType(text(columns, row, 1));
		column.setSize(number(text(columns, row, 2)));
		column.setDecimals(number(text(columns, row, 3)));
		column.setUnsigBin(text(columns, row, 4));
		// A null cell counts as false, just as an unticked box does.
		column.setNotNull(Boolean.TRUE.equals(columns.getValueAt(row, 5)));
		column.setDefaultValue(text(columns, row, 6));
		column.setAutoIncrement(Boolean.TRUE.equals(columns.getValueAt(row, 7)));
		column.setComment(text(columns, row, 8));
		return column;
	}

	private Constraint getConstraint(int row) {
		Constraint constraint = new Constraint(text(keys, row, 0), text(keys, row, 1));
		// The comma list is split and each name is trimmed, so "id, name" gives the two columns
		// "id" and "name".
		for (String name : String.valueOf(text(keys, row, 2)).split(",")) {
			constraint.getColumns().add(name.trim());
		}
		return constraint;
	}

	private void create() {
		// Stopping the editors commits the text still being typed. Without this, the cell being
		// edited would be read with its old value.
		if (colTable.isEditing()) colTable.getCellEditor().stopCellEditing();
		if (keyTable.isEditing()) keyTable.getCellEditor().stopCellEditing();
		String table = tName.getText().trim();
		// The key grid may be empty, but the column grid needs at least one row.
		if (StringUtil.isNullOrEmtpyString(table) || columns.getRowCount() == 0) {
			handleException("Fill the table name and its columns.");
			return;
		}
		StringBuffer sql = SQLStringUtils.createStart(table, cIfNotExists.isSelected());
		try {
			for (int row = 0; row < columns.getRowCount(); row++) {
				// A comma and a newline go before every column after the first, so rows a and b
				// give "a,\nb".
				if (row > 0) sql.append(",").append("\n");
				SQLStringUtils.appendColDef(sql, getColumn(row));
			}
		} catch (NumberFormatException e) {
			handleException("Size and decimals are whole numbers.");
			return;
		}
		// The keys follow all the columns, one constraint per row of the key grid.
		for (int row = 0; row < keys.getRowCount(); row++) {
			SQLStringUtils.appendConstraint(sql, getConstraint(row));
		}
		sql.append(")");
		try {
			// createStart names the table alone, so the statement runs in the chosen database.
			SQLUtils.changeDb(connection, database);
			getParent().logGuiSql(SQLUtils.exeCrtSql(connection, sql.toString()));
		} catch (GarvoRoException e) {
			handleException(e);
			return;
		}
		// The dialog is disposed only after the statement succeeds, so a failure keeps the user's
		// input for another try.
		dispose();
		getParent().getDbTree().refreshTreeAfterTableCreation(database, table);
	}
}
