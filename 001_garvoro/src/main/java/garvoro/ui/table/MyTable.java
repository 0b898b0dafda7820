package garvoro.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.StringObject;
import garvoro.cmd.sql.tablemodel.SqlTableModel;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.TablePanel;

/**
 * Result table of a TablePanel: its selection is mirrored in the panel's row header, grid and
 * alternate row colour follow the settings.
 */
public abstract class MyTable extends JTable {

	/** The default of view.tables.rowColor, which the settings have no getter for. */
	private static final Color ROW_COLOR = new Color(232, 232, 232);

	protected TablePanel frame;

	public MyTable(SqlTableModel model) {
		super(model);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (frame != null && !e.getValueIsAdjusting())
					frame.setSelectedRows(getSelectedRows());
			}
		});
	}

	public SqlTableModel getSqlTableModel() {
		return (SqlTableModel) getModel();
	}

	/**
	 * Only stores the panel and applies the grid setting; the panel is not fully built yet.
	 */
	public void setFrame(TablePanel panel) {
		this.frame = panel;
		setShowGrid(panel.getParentFrame().getApplicationSettings().showGrid());
	}

	public void setSelectedIndicies(int[] rows) {
		clearSelection();
		for (int row : rows)
			addRowSelectionInterval(row, row);
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (!isRowSelected(row))
			c.setBackground(row % 2 == 1 && frame != null && frame.getParentFrame().getApplicationSettings().showTableRowColor() ? ROW_COLOR : getBackground());
		return c;
	}

	/**
	 * The row header follows every change of the rows.
	 */
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (frame != null) {
			frame.getRowHeader().revalidate();
			frame.getRowHeader().repaint();
		}
	}

	public void refreshTable(ConnectionObject conn, String sql, String charset) throws GarvoRoException {
		SQLCommandResult result = new SQLCommand(sql, conn).execute1();
		getSqlTableModel().setColumns(result.getColumns());
		getSqlTableModel().setResult(result.getRows());
		finishTable();
	}

	public List<String> getColNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < getModel().getColumnCount(); i++)
			names.add(getModel().getColumnName(i));
		return names;
	}

	/**
	 * Each value is followed by the delimiter, as the column names are; a delimiter inside a value
	 * becomes delimSub. Null is written as nothing.
	 */
	public String getLineAsString(int row, String delim, String delimSub, String encoding) throws UnsupportedEncodingException {
		StringBuffer line = new StringBuffer();
		for (int col = 0; col < getModel().getColumnCount(); col++) {
			Object value = getModel().getValueAt(row, col);
			String text = "";
			if (value instanceof StringObject && encoding != null)
				text = new String(((StringObject) value).getValueByte(), encoding);
			else if (value != null)
				text = value.toString();
			if (delimSub != null)
				text = text.replace(delim, delimSub);
			line.append(text).append(delim);
		}
		return line.toString();
	}

	public void clear() {
		getSqlTableModel().clear();
	}

	public void finishTable() {
		getSqlTableModel().fireTableStructureChanged();
	}

	public abstract SQLCommandResult refreshData(ConnectionObject conn, String sql, boolean keepCols) throws GarvoRoException;
}
