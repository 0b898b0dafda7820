/*
 * Wraps a DefaultTable in a scroll pane and adds a JList row header that numbers the rows from 1.
 * Clicking a number selects that table row. The header's model reads the table's row count on each
 * query, but the list is not told when rows change, so callers use repaintHeader. The
 * selectedIndex field is written by three paths: the mouse handler, setSelectedIndex, and the
 * renderer, which stores any index it paints as selected.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import garvoro.ui.table.DefaultTable;

public class SelectableTablePanel extends JPanel {

	protected DefaultTable table = null;
	/**
	 * -1 means no row has been selected yet.
	 */
	protected int selectedIndex = -1;
	protected JList rowHeader = null;

	public SelectableTablePanel(DefaultTable table) {
		super(new BorderLayout());
		this.table = table;
		this.table.setPanel(this);

		// Create the row header
		AbstractListModel lm = new AbstractListModel() {
			public int getSize() {
				return table.getRowCount();
			}
			public Object getElementAt(int index) {
				// Row labels are 1-based, so index 0 shows 1 and index 4 shows 5.
				return index + 1;
			}
		};

		// Create a component to display the row header
		rowHeader = new JList(lm);
		rowHeader.setFixedCellWidth(50);
		// The header cell height matches the table row height, so each number lines up with its
		// row.
		rowHeader.setFixedCellHeight(this.table.getRowHeight());
		rowHeader.setCellRenderer(new RowHeaderRenderer(this.table));
		rowHeader.setSelectedIndex(0);

		rowHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicking a row number selects that whole table row and hands focus back to the
				// table. Without rows the index is -1 and nothing is selected.
				selectedIndex = rowHeader.locationToIndex(e.getPoint());
				if (selectedIndex >= 0)
					table.setRowSelectionInterval(selectedIndex, selectedIndex);
				table.requestFocus();
			}
		});

		JScrollPane sp = new JScrollPane(this.table);
		sp.setRowHeaderView(rowHeader);

		add(sp);

		// setRowSelectionInterval throws IllegalArgumentException for a row that does not exist,
		// so an empty table gets no initial selection.
		if (table.getRowCount() > 0)
			setSelectedIndex(0);

	}

	/**
	 * i must be a valid row index of the table, or the table call throws before the header is
	 * updated.
	 */
	public void setSelectedIndex(int i) {
		this.selectedIndex = i;
		table.setRowSelectionInterval(selectedIndex, selectedIndex);
		rowHeader.setSelectedIndex(selectedIndex);
		rowHeader.repaint();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public DefaultTable getTable() {
		return table;
	}

	public void repaintHeader() {
		rowHeader.repaint();
	}

	/* Use a JLabel as a cell renderer */
	class RowHeaderRenderer extends JLabel implements ListCellRenderer {

		RowHeaderRenderer(DefaultTable table) {
			JTableHeader header = table.getTableHeader();
			setOpaque(true);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(CENTER);
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(new Font("Default", Font.PLAIN, 12));
		}

		/**
		 * Painting a selected cell also copies its index into the outer panel's selectedIndex.
		 * Simply repainting the header can therefore change the value returned by
		 * getSelectedIndex.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setText((value == null) ? "" : value.toString());
			if (isSelected) {
				setFont(new Font("Default", Font.BOLD, 12));
				selectedIndex = index;
			} else {
				setFont(new Font("Default", Font.PLAIN, 12));
			}
			return this;
		}

	}

}
