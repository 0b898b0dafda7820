/*
 * Abstract base that puts a MyTable in a scroll pane whose scroll bars are always shown. It adds a
 * JList row header that numbers the rows from 1 and gives the table a reference back to this
 * panel. Clicking in the header passes the header's selected indices to the table.
 * addSelectedIndex and removeSelectedIndex keep a list of indices and copy it onto the header. The
 * class also exports the table as delimited text and forwards clear and refresh calls. Subclasses
 * change how a refresh works by overriding keepColsSettings and getContent.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import garvoro.cmd.LogMessage;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.MyTable;

public abstract class TablePanel extends JPanel {

	protected MyTable content = null;
	protected JList rowHeader = null;
	protected MainJFrame parentFrame = null;
	/**
	 * Created on first use by addSelectedIndex or removeSelectedIndex. It keeps indices in the
	 * order they were added, with no duplicates, and is copied onto the header after each change.
	 */
	protected List<Integer> selectedIndexes = null;

	public TablePanel(MainJFrame frame, MyTable content) {
		super(new BorderLayout());
		this.parentFrame = frame;
		this.content = content;
		AbstractListModel listModel = new AbstractListModel() {
			public int getSize() {
				// Goes through getContent so a subclass override is used. The row count is read
				// live, and the header is repainted when rows change.
				return TablePanel.this.getContent().getRowCount();
			}
			public Object getElementAt(int index) {
				return index + 1;
			}
		};

		rowHeader = new JList(listModel);
		rowHeader.setFixedCellWidth(50);
		rowHeader.setFixedCellHeight(getContent().getRowHeight());
		rowHeader.setCellRenderer(new RowHeaderRenderer(getContent()));
		rowHeader.setSelectedIndex(2);
		rowHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The whole header selection, which can hold several rows, is passed to the table
				// so both show the same rows.
				int[] selectedIndices = rowHeader.getSelectedIndices();
				getContent().setSelectedIndicies(selectedIndices);
				getContent().requestFocus();
			}
		});

		JScrollPane sp = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		sp.setRowHeaderView(rowHeader);

		add(sp, BorderLayout.CENTER);

		this.content.setFrame(this);
	}

	public MainJFrame getParentFrame() {
		return parentFrame;
	}

	public void setSelectedRows(int[] rows) {
		rowHeader.setSelectedIndices(rows);
		rowHeader.repaint();
	}

	/**
	 * With [3] selected, adding 5 gives [3, 5], and adding 3 again leaves it unchanged. The header
	 * then shows exactly that list.
	 */
	public void addSelectedIndex(int index) {
		if (selectedIndexes == null)
			selectedIndexes = new ArrayList<Integer>();
		Integer value = index;
		if (selectedIndexes != null && !selectedIndexes.contains(value))
			selectedIndexes.add(value);
		int[] selection = new int[selectedIndexes.size()];
		for (int i = 0; i < selectedIndexes.size(); i++)
			selection[i] = selectedIndexes.get(i).intValue();
		setSelectedRows(selection);
		revalidate();
	}

	public void removeSelectedIndex(int index) {
		if (selectedIndexes == null)
			selectedIndexes = new ArrayList<Integer>();
		Integer value = index;
		if (selectedIndexes != null && selectedIndexes.contains(value))
			selectedIndexes.remove(value);
		int[] selection = new int[selectedIndexes.size()];
		for (int i = 0; i < selectedIndexes.size(); i++)
			selection[i] = selectedIndexes.get(i).intValue();
		setSelectedRows(selection);
	}

	public MyTable getContent() {
		return content;
	}

	public void refreshTable(ConnectionObject connectionObject, String sql) throws GarvoRoException {
		getContent().refreshTable(connectionObject, sql, parentFrame.getTableCharset());
		rowHeader.repaint();
	}

	public ConnectionObject getCurrentConnection() {
		return parentFrame.getCurrentConnection();
	}

	public void handleException(GarvoRoException e) {
		parentFrame.handleException(e);
	}

	/**
	 * An index at or past the row count leaves the selection unchanged, but the panel is still
	 * revalidated.
	 */
	protected void setSelection(int index) {
		if (getContent().getRowCount() > index) {
			rowHeader.setSelectedIndex(index);
			getContent().setRowSelectionInterval(index, index);
			getContent().requestFocus();
		}
		revalidate();
	}

	/**
	 * A table with no rows returns before the file is created. A null encoding uses the platform
	 * default charset. Every column name is followed by delim, so names a and b with ";" give
	 * "a;b;". Rows are separated by "\n", with no newline after the last row.
	 */
	public void writeTableContentDelimToFile(File output, String delim, String delimSub, boolean colNames, String encoding) throws IOException {
		if (getContent() == null || getContent().getRowCount() <= 0)
			return;
		FileOutputStream fout = new FileOutputStream(output);
		OutputStreamWriter osw = null;
		try {
			if (encoding != null)
				osw = new OutputStreamWriter(fout, encoding);
			else
				osw = new OutputStreamWriter(fout);
			if (colNames) {
				StringBuffer col = new StringBuffer();
				for (String colName : getContent().getColNames())
					col.append(colName).append(delim);
				osw.write(col.toString());
				osw.write("\n");
			}
			for (int j = 0; j < getContent().getRowCount(); j++) {
				if (j != 0)
					osw.write("\n");
				String row = getContent().getLineAsString(j, delim, delimSub, encoding);
				osw.write(row);
			}
		} finally {
			if (osw != null)
				osw.close();
			fout.close();
		}
	}

	public void clear() {
		getContent().clear();
		finishTable();
	}

	/**
	 * The header is repainted because finishing the table can change its row count and therefore
	 * the number of row labels.
	 */
	public void finishTable() {
		getContent().finishTable();
		rowHeader.repaint();
	}

	protected void repaintHeader() {
		rowHeader.repaint();
		rowHeader.revalidate();
		repaint();
	}

	public JList getRowHeader() {
		return rowHeader;
	}

	/**
	 * Each message is passed to the frame's localize method in list order.
	 */
	public void handleMessages(List<LogMessage> messages) {
		for (LogMessage message : messages) {
			getParentFrame().localize(message);
		}
	}

	/**
	 * Defaults to not keeping column settings. SortableTablePanel reads this value from the
	 * application settings instead.
	 */
	public boolean keepColsSettings() {
		return false;
	}

	public SQLCommandResult refreshData(ConnectionObject connectionObject) throws GarvoRoException {
		return getContent().refreshData(connectionObject, null, keepColsSettings());
	}

	class RowHeaderRenderer extends JLabel implements ListCellRenderer {

		RowHeaderRenderer(MyTable table) {
			JTableHeader header = table.getTableHeader();
			setOpaque(true);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(CENTER);
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(new Font("Default", Font.PLAIN, 12));
		}

		/**
		 * The selected row number is drawn in bold and the others in plain text, so the header
		 * shows which rows are selected.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setText((value == null) ? "" : value.toString());
			if (isSelected) {
				setFont(new Font("Default", Font.BOLD, 12));
			} else {
				setFont(new Font("Default", Font.PLAIN, 12));
			}
			return this;
		}
	}

}
