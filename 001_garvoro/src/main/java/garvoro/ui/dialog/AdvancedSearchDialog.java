package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SortableTablePanel;

/**
 * Filters the data table with a where clause, written without the "where" keyword; an empty one
 * shows all rows again. Column names can be put in from the list.
 */
public class AdvancedSearchDialog extends AbstractJDialog {

	private SortableTablePanel panel;
	private JTextArea where;
	private JComboBox columns;

	public AdvancedSearchDialog(MainJFrame frame, SortableTablePanel panel) {
		super(frame, "Advanced search");
		this.panel = panel;
		getContentPane().setLayout(new BorderLayout());

		JPanel columnsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		columnsPanel.add(new JLabel("Column: "));
		columns = new JComboBox(panel.getContent().getColNames().toArray());
		columnsPanel.add(columns);
		JButton addColumn = frame.getGuiFactory().createButton("Add column");
		addColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				where.insert("`" + columns.getSelectedItem() + "` ", where.getCaretPosition());
				where.requestFocus();
			}
		});
		columnsPanel.add(addColumn);
		getContentPane().add(columnsPanel, BorderLayout.NORTH);

		String current = panel.getContent().getTableModel().getWhere();
		where = new JTextArea(current == null ? "" : current, 6, 40);
		getContentPane().add(new JScrollPane(where), BorderLayout.CENTER);

		getContentPane().add(createButtons("Search", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		}), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * The result starts at its first row; a failing clause keeps the dialog open.
	 */
	private void search() {
		try {
			if (panel.getFromLimit() > 0)
				panel.setFromLimit(0);
			panel.refreshData(panel.getCurrentConnection(), where.getText().trim(), panel.keepColsSettings(), false);
			dispose();
		} catch (GarvoRoException e) {
			handleException(e);
		}
	}
}
