/*
 * Builds the data panel's three-row toolbar and sends each button press, by its action command, to
 * the panel method of the same name. The panel reads the paging window and the chosen encoding
 * back through the getters, and writes them through the setters, refreshEncoding and
 * resetEncoding. The settingEncoding flag is shared between those two methods and the combo's
 * listener, so only a pick made by the user reloads the panel. The Limit check box switches the
 * two spinners and the four paging buttons on or off together.
 */
package garvoro.ui.toolbar;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;

import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.SortableTablePanel;

/**
 * The data table's toolbar: the panel's actions, the limit (from, how many; off shows all rows)
 * and the encoding the text is shown in ("_" for none).
 */
public class SortableTablePanelToolbar extends JToolBar implements ActionListener {

	private SortableTablePanel panel;
	private JCheckBox limit;
	private JSpinner from;
	private JSpinner howMany;
	private JComboBox encoding;
	/**
	 * Kept only so that the Limit listener can switch the paging buttons along with the spinners.
	 */
	private List<JButton> pagingButtons = new ArrayList<JButton>();
	// true while the encoding list is changed by code, not by the user
	private boolean settingEncoding = false;

	/**
	 * The panel's toolbar field is not set yet, so nothing here calls back into the panel.
	 */
	public SortableTablePanelToolbar(SortableTablePanel panel) {
		// The panel must be stored before the first addButton call, which reaches the panel's
		// frame for its GUI factory.
		this.panel = panel;
		setFloatable(false);
		// Three rows, so that every control shows in a narrow pane.
		setLayout(new GridLayout(3, 1));
		JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		JPanel settings = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		JPanel search = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		add(actions);
		add(settings);
		add(search);
		addButton(actions, "images/refresh.png", "Refresh", "refresh");
		addButton(actions, "images/insert.png", "Insert", "insert");
		addButton(actions, "images/update.png", "Update", "update");
		addButton(actions, "images/delete.png", "Delete", "delete");
		addButton(actions, "images/commit.png", "Commit", "commit");
		addButton(actions, "images/rollback.png", "Rollback", "rollback");
		pagingButtons.add(addButton(settings, "images/first.png", "First", "first"));
		pagingButtons.add(addButton(settings, "images/prev.png", "Previous", "previous"));
		pagingButtons.add(addButton(settings, "images/next.png", "Next", "next"));
		pagingButtons.add(addButton(settings, "images/last.png", "Last", "last"));
		// Starts selected, and Swing components start enabled, so the paging controls begin usable
		// without calling the listener.
		limit = new JCheckBox("Limit", true);
		// The listener uses from and howMany, which are assigned further down; it only runs on a
		// later change of the box, when both are set.
		limit.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Paging needs a limit.
				from.setEnabled(useLimit());
				howMany.setEnabled(useLimit());
				for (JButton button : pagingButtons)
					button.setEnabled(useLimit());
			}
		});
		settings.add(limit);
		// Both spinners take whole numbers from 0 to 9999999. from starts at 0, and howMany starts
		// at the application's default limit; a default outside that range makes
		// SpinnerNumberModel throw IllegalArgumentException here.
		from = new JSpinner(new SpinnerNumberModel(0, 0, 9999999, 1));
		howMany = new JSpinner(new SpinnerNumberModel(panel.getParentFrame().getApplicationSettings().getDefaultLimit(), 0, 9999999, 1));
		((JSpinner.DefaultEditor) from.getEditor()).getTextField().setColumns(5);
		((JSpinner.DefaultEditor) howMany.getEditor()).getTextField().setColumns(5);
		settings.add(from);
		settings.add(howMany);
		addButton(search, "images/search.png", "Advanced search", "advancedSearch");
		addButton(search, "images/columns.png", "Columns", "setVisibleColumns");
		search.add(new JLabel(" Encoding: "));
		// Starts with "_" as its only entry. refreshEncoding treats a list of at most one entry as
		// not yet filled from the server.
		encoding = new JComboBox(new DefaultComboBoxModel(new Object[] { "_" }));
		encoding.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A change of selection fires DESELECTED for the old item and SELECTED for the new
				// one, so testing for SELECTED gives one refresh per pick.
				if (e.getStateChange() == ItemEvent.SELECTED && !settingEncoding)
					SortableTablePanelToolbar.this.panel.refresh();
			}
		});
		search.add(encoding);
	}

	/**
	 * Returns the button so that the constructor can collect the paging buttons.
	 */
	private JButton addButton(JPanel row, String icon, String text, String command) {
		JButton button = panel.getParentFrame().getGuiFactory().createButton(icon, text, true);
		button.setActionCommand(command);
		button.addActionListener(this);
		row.add(button);
		return button;
	}

	/**
	 * A command not listed below is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("refresh".equals(command))
			panel.refresh();
		else if ("insert".equals(command))
			panel.insert();
		else if ("update".equals(command))
			panel.update();
		else if ("delete".equals(command))
			panel.delete();
		else if ("commit".equals(command))
			panel.commit();
		else if ("rollback".equals(command))
			panel.rollback();
		else if ("first".equals(command))
			panel.first();
		else if ("previous".equals(command))
			panel.previous();
		else if ("next".equals(command))
			panel.next();
		else if ("last".equals(command))
			panel.last();
		else if ("advancedSearch".equals(command))
			panel.advancedSearch();
		else if ("setVisibleColumns".equals(command))
			panel.setVisibleColumns();
	}

	public boolean useLimit() {
		return limit.isSelected();
	}

	public int getFromLimit() {
		return ((Number) from.getValue()).intValue();
	}

	public int getHowManyLimit() {
		return ((Number) howMany.getValue()).intValue();
	}

	public void setFromLimit(int fromLimit) {
		from.setValue(fromLimit);
	}

	public void setHowManyLimit(int howManyLimit) {
		howMany.setValue(howManyLimit);
	}

	/**
	 * Gives "_" while no encoding has been chosen. The cast holds because only strings are added
	 * to the list.
	 */
	public String getSelEncoding() {
		return (String) encoding.getSelectedItem();
	}

	/**
	 * Shows the encoding the data is read in; the list is filled from the server's character sets
	 * the first time.
	 */
	public void refreshEncoding(String enc) {
		// Set before the combo is touched so that its listener skips the refresh. The finally
		// block clears it even when reading the character sets fails.
		settingEncoding = true;
		try {
			DefaultComboBoxModel model = (DefaultComboBoxModel) encoding.getModel();
			// The list is filled once, and only when a connection is open. Null names and
			// duplicates are skipped: a list ["_"] and server names latin1, utf8, latin1 give
			// ["_", "latin1", "utf8"].
			if (model.getSize() <= 1 && panel.getCurrentConnection() != null) {
				for (String name : SQLUtils.getCharacterSet(panel.getCurrentConnection()))
					if (name != null && model.getIndexOf(name) < 0)
						model.addElement(name);
			}
			// A combo that is not editable only selects items that are in its list, so an unknown
			// enc is appended first.
			if (model.getIndexOf(enc) < 0)
				model.addElement(enc);
			encoding.setSelectedItem(enc);
		} catch (GarvoRoException e) {
			// When the character-set query fails, the panel reports the error and enc is neither
			// added nor selected.
			panel.handleException(e);
		} finally {
			settingEncoding = false;
		}
	}

	public void resetEncoding() {
		settingEncoding = true;
		encoding.setSelectedItem("_");
		settingEncoding = false;
	}
}
