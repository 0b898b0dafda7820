/*
 * Shows one checkbox per model column, ticked when that column is in the table's view, and on OK
 * adds or removes view columns to match the boxes. The model and its column order stay unchanged.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.TableDataTable;

/**
 * Chooses the visible columns of the data table; at least one stays visible. The rows keep every
 * column, so updates and deletes still find the primary key.
 */
public class ColSetJDialog extends AbstractJDialog {

	private TableDataTable table;
	private JCheckBox[] boxes;

	public ColSetJDialog(MainJFrame frame, TableDataTable table) {
		super(frame, "Visible columns");
		this.table = table;
		getContentPane().setLayout(new BorderLayout());
		int count = table.getModel().getColumnCount();
		JPanel boxesPanel = new JPanel(new GridLayout(count, 1));
		boxes = new JCheckBox[count];
		for (int i = 0; i < count; i++) {
			// convertColumnIndexToView gives -1 for a model column that is not in the view.
			boxes[i] = new JCheckBox(table.getModel().getColumnName(i), table.convertColumnIndexToView(i) >= 0);
			boxesPanel.add(boxes[i]);
		}
		getContentPane().add(new JScrollPane(boxesPanel), BorderLayout.CENTER);

		getContentPane().add(createButtons("OK", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		}), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	private void apply() {
		int visible = 0;
		for (JCheckBox box : boxes)
			visible += box.isSelected() ? 1 : 0;
		// When no box is ticked, the error is shown and the dialog stays open with the view
		// unchanged.
		if (visible == 0) {
			handleException("Keep at least one column visible.");
			return;
		}
		for (int i = 0; i < boxes.length; i++) {
			// The view index is looked up again for each column because a removal shifts the ones
			// after it. With model columns 0 to 2 all visible and 0 unticked, model column 1 moves
			// to view index 0. A column that is shown again is added at the right end of the view.
			int viewIndex = table.convertColumnIndexToView(i);
			if (!boxes[i].isSelected() && viewIndex >= 0)
				table.removeColumn(table.getColumnModel().getColumn(viewIndex));
			else if (boxes[i].isSelected() && viewIndex < 0)
				table.addColumn(new TableColumn(i));
		}
		dispose();
	}
}
