package garvoro.ui.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import garvoro.ui.panel.SelectableTablePanel;

/**
 * A single-selection list table (the connections list) whose selection and rows the
 * SelectableTablePanel's row header follows.
 */
public class DefaultTable extends JTable {

	private SelectableTablePanel panel;

	public DefaultTable(TableModel model) {
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (panel != null && !e.getValueIsAdjusting() && getSelectedRow() >= 0)
					panel.setSelectedIndex(getSelectedRow());
			}
		});
	}

	/**
	 * Only stores the panel: its row header does not exist yet.
	 */
	public void setPanel(SelectableTablePanel panel) {
		this.panel = panel;
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (panel != null)
			panel.repaintHeader();
	}
}
