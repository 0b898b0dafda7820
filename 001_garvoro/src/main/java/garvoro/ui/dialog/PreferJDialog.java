/*
 * Builds a preferences dialog with General, View and Logs tabs, each control seeded from the
 * parent's application settings and most labels read from props. Cancel closes the dialog without
 * writing anything. Update first checks that the chosen look and feel is supported and then calls
 * updatePrefs. updatePrefs merges every control's value into the properties loaded from
 * props/client.properties, hands them to the settings, writes them to the file and refreshes the
 * parent's tables, data limit and log font. If any step throws a GarvoRoException, the dialog
 * stays open and shows the error.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.sql.ComboItem;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.PropsConst;
import garvoro.utils.UiUtils;

public class PreferJDialog extends AbstractJDialog {

	/**
	 * tB2, tB3 and tB5 store under autRef, exeMark and saveColsSttngs, while tB1 and tB6 store
	 * under view.tables.showGrid and view.tables.showRowColor.
	 */
	private JCheckBox tB2;
	private JCheckBox tB3;
	private JCheckBox tB5;
	private JCheckBox tB1;

	private JCheckBox tB6;
	private JCheckBox logGui;
	private JCheckBox logSql;
	private JCheckBox logErr;
	private JCheckBox logText;

	private JFormattedTextField howManyLimit;
	private JFormattedTextField logFontSize;
	private JFormattedTextField areaFontSize;

	/**
	 * box1 holds look-and-feel names that are saved verbatim as view.client.lf, and box2 picks the
	 * default tab, where index 0 or 1 is saved as dfltTab "1" or "2".
	 */
	private JComboBox box1;
	private JComboBox box2;

	/**
	 * The selected index of each column combo is saved as a number, so its meaning depends on the
	 * order of getComboItems.
	 */
	private JComboBox sql1Col;
	private JComboBox sql2Col;
	private JComboBox sql3Col;
	private JComboBox log1Col;
	private JComboBox log2Col;
	private JComboBox log3Col;
	private JTabbedPane tabs;

	public PreferJDialog(MainJFrame mainFrame) {
		super(mainFrame);
		tabs = null;
		getContentPane().setLayout(new BorderLayout());
		JButton button = UiUtils.createButton("images/save.png", "preferjDialog.buttonUpdate");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				try {
					// Checked before anything is written, so an unsupported choice leaves both the
					// file and the settings untouched and keeps the dialog open.
					if (!UiUtils.isSupportedLF((String) box1.getSelectedItem()))
						throw new GarvoRoException("Your OS doesn`t support this look & feel.");
					updatePrefs();
					// Reached only when updatePrefs finished without throwing.
					dispose();
				} catch (GarvoRoException e) {
					handleException(e);
				}
			}
		});
		JButton cancelButton = UiUtils.createButton("preferjDialog.buttonCancel", "preferjDialog.buttonCancel");
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionevent) {
				// Discards all edits, because nothing is written until Update runs updatePrefs.
				dispose();
			}
		});

		JPanel buttonsPanel = new JPanel(new FlowLayout());
		buttonsPanel.add(button);
		buttonsPanel.add(cancelButton);

		tabs = new JTabbedPane();
		tabs.addTab("General", createGeneralPanel());
		tabs.addTab("View", createViewPanel());
		tabs.addTab("Logs", createLogsPanel());

		JScrollPane scroller = new JScrollPane(tabs, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * The checkbox text comes from props, but its state comes from the application settings under
	 * the same key. It is ticked only for the exact string "true", so a missing key or "TRUE"
	 * leaves it unticked.
	 */
	private void addPropertyToPanel(JPanel panel, JCheckBox checkBox, String key, GridBagConstraints gridBagConstraints) {
		checkBox.setText(props.getProperty(key));
		checkBox.setSelected("true".equals(getParent().getApplicationSettings().getProperty(key)));
		panel.add(checkBox, gridBagConstraints);
	}

	private JPanel createGeneralPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets.right = 5;
		gridBagConstraints.insets.top = 5;
		// Each control stretches to its cell width.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

		tB2 = new JCheckBox();
		addPropertyToPanel(panel, tB2, "autRef", gridBagConstraints);
		// Moving to the next row keeps tB3 from landing on top of tB2 in the cell at (0,0).
		gridBagConstraints.gridy++;

		tB3 = new JCheckBox();
		addPropertyToPanel(panel, tB3, "exeMark", gridBagConstraints);

		// With grouping turned off, a limit of 1500 shows as 1500 instead of with a thousands
		// separator, and at most six integer digits are displayed.
		NumberFormat numberformat = NumberFormat.getInstance();
		numberformat.setMaximumIntegerDigits(6);
		numberformat.setGroupingUsed(false);
		howManyLimit = new JFormattedTextField(numberformat);
		howManyLimit.setColumns(6);
		howManyLimit.setMaximumSize(new Dimension(60, 20));
		JLabel jlabel = new JLabel(props.getProperty("dfltLmt"));
		howManyLimit.setValue(getParent().getApplicationSettings().getDefaultLimit());
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy++;
		panel.add(jlabel, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		panel.add(howManyLimit, gridBagConstraints);

		// gridx is still 1 from the limit field, so this checkbox goes in the second column of row
		// 3.
		tB5 = new JCheckBox();
		gridBagConstraints.gridy++;
		addPropertyToPanel(panel, tB5, "saveColsSttngs", gridBagConstraints);

		return panel;
	}

	private JPanel createViewPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets.right = 5;
		gridBagConstraints.insets.top = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

		JLabel jlabel = UiUtils.createLabel("preferjDialog.lookAndFeel");
		panel.add(jlabel, gridBagConstraints);

		box1 = new JComboBox(new String[] { "metal", "motif", "nimbus", "gtk", "windows", "windows classic" });
		// For this non-editable combo, a stored value that is not in the list leaves the selection
		// unchanged, so the first item, metal, stays selected.
		box1.setSelectedItem(getParent().getApplicationSettings().getViewLookAndFeel());
		// This only warns and does not undo the choice. The check in the Update handler is what
		// blocks saving. Only the newly selected item is checked.
		box1.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent itemevent) {
				if (itemevent.getStateChange() == ItemEvent.SELECTED && !UiUtils.isSupportedLF((String) itemevent.getItem()))
					handleException("Your OS doesn`t support this look & feel.");
			}

		});
		jlabel.setLabelFor(box1);
		gridBagConstraints.gridx = 1;
		panel.add(box1, gridBagConstraints);

		// Only two tabs are offered, so the selected index is always 0 or 1 and maps to the
		// 1-based dfltTab value.
		Object[] tabNames = new Object[] { getParent().getBundle().getString("preferjDialog.labelTabDesc"), getParent().getBundle().getString("preferjDialog.labelTabCont") };
		box2 = new JComboBox(tabNames);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy++;
		panel.add(new JLabel(props.getProperty("dfltTab")), gridBagConstraints);
		gridBagConstraints.gridx = 1;
		panel.add(box2, gridBagConstraints);
		// The stored tab is 1-based. For example, a dfltTab of 2 selects index 1, and a value of 0
		// gives -1, which clears the selection.
		box2.setSelectedIndex(getParent().getApplicationSettings().getDefaultTab() - 1);

		tB1 = new JCheckBox("Show grid in tables");
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy++;
		panel.add(tB1, gridBagConstraints);
		tB1.setSelected(getParent().getApplicationSettings().showGrid());

		tB6 = new JCheckBox("Use different color for every other row");
		gridBagConstraints.gridy++;
		panel.add(tB6, gridBagConstraints);
		tB6.setSelected(getParent().getApplicationSettings().showTableRowColor());
		gridBagConstraints.gridy++;
		JPanel fontPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fontPanel.add(new JLabel("SQL console font size"));
		// Caps the displayed size at two integer digits and turns off grouping, the same setup
		// used for the log font field.
		NumberFormat instance = NumberFormat.getInstance();
		instance.setMaximumIntegerDigits(2);
		instance.setGroupingUsed(false);
		areaFontSize = new JFormattedTextField(instance);
		areaFontSize.setColumns(2);
		areaFontSize.setValue(getParent().getApplicationSettings().getAreaFontSize());
		fontPanel.add(areaFontSize);
		panel.add(fontPanel, gridBagConstraints);
		return panel;
	}

	private JPanel createLogsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets.right = 5;
		gridBagConstraints.insets.top = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

		gridBagConstraints.gridx = 0;
		// This makes the first row 1, and GridBagLayout gives the empty row 0 no height.
		gridBagConstraints.gridy++;
		panel.add(UiUtils.createLabel("preferjDialog.logLog"), gridBagConstraints);
		gridBagConstraints.gridx++;
		// Each combo gets its own fresh list from getComboItems, and the stored number is used
		// directly as the index. For example, a log1Col of 1 selects the timestamp entry.
		log1Col = UiUtils.createJComboBox(getComboItems());
		log1Col.setSelectedIndex(getParent().getApplicationSettings().getLog1Col());
		panel.add(log1Col, gridBagConstraints);
		gridBagConstraints.gridx++;
		log2Col = UiUtils.createJComboBox(getComboItems());
		log2Col.setSelectedIndex(getParent().getApplicationSettings().getLog2Col());
		panel.add(log2Col, gridBagConstraints);
		gridBagConstraints.gridx++;
		log3Col = UiUtils.createJComboBox(getComboItems());
		log3Col.setSelectedIndex(getParent().getApplicationSettings().getLog3Col());
		panel.add(log3Col, gridBagConstraints);
		gridBagConstraints.gridy++;
		gridBagConstraints.gridx = 0;
		panel.add(UiUtils.createLabel("preferjDialog.logSql"), gridBagConstraints);
		gridBagConstraints.gridx++;
		sql1Col = UiUtils.createJComboBox(getComboItems());
		sql1Col.setSelectedIndex(getParent().getApplicationSettings().getSql1Col());
		panel.add(sql1Col, gridBagConstraints);
		gridBagConstraints.gridx++;
		sql2Col = UiUtils.createJComboBox(getComboItems());
		sql2Col.setSelectedIndex(getParent().getApplicationSettings().getSql2Col());
		panel.add(sql2Col, gridBagConstraints);
		gridBagConstraints.gridx++;
		sql3Col = UiUtils.createJComboBox(getComboItems());
		sql3Col.setSelectedIndex(getParent().getApplicationSettings().getSql3Col());
		panel.add(sql3Col, gridBagConstraints);
		gridBagConstraints.gridy++;
		// Starts the font row in the second column so it lines up under the first combo of each
		// row.
		gridBagConstraints.gridx = 1;
		JPanel fontPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fontPanel.add(UiUtils.createLabel("preferjDialog.logFontSize"));
		NumberFormat instance = NumberFormat.getInstance();
		instance.setMaximumIntegerDigits(2);
		instance.setGroupingUsed(false);
		logFontSize = new JFormattedTextField(instance);
		logFontSize.setColumns(2);
		logFontSize.setValue(getParent().getApplicationSettings().getLogFontSize());
		fontPanel.add(logFontSize);
		panel.add(fontPanel, gridBagConstraints);
		return panel;
	}

	/**
	 * The order of these four entries defines the numbers saved under the log.*col keys: 0 none, 1
	 * timestamp, 2 query time, 3 processed count. Reordering them changes the meaning of settings
	 * that were already saved.
	 */
	public List<ComboItem> getComboItems() {
		List<ComboItem> comboList = new ArrayList<ComboItem>();
		comboList.add(new ComboItem(getParent().getBundle().getString("preferjDialog.comboNone")));
		comboList.add(new ComboItem(getParent().getBundle().getString("preferjDialog.comboTimestamp")));
		comboList.add(new ComboItem(getParent().getBundle().getString("preferjDialog.comboQueryTime")));
		comboList.add(new ComboItem(getParent().getBundle().getString("preferjDialog.comboProcessedCount")));
		return comboList;
	}

	private void updatePrefs() throws GarvoRoException {
		Properties properties;
		try {
			// The keys this dialog does not show (the saved layout, the log views) are kept.
			properties = FileUtils.loadPopertiesFromFile("props/client.properties", true);
		} catch (IOException e) {
			// When the file cannot be read, only the keys set below end up in the saved file.
			properties = new Properties();
		}
		properties.put("autRef", tB2.isSelected() ? "true" : "false");
		properties.put("exeMark", tB3.isSelected() ? "true" : "false");
		// An empty limit field, where getValue is null, is saved as "200".
		properties.put("dfltLmt", howManyLimit.getValue() == null ? "200" : howManyLimit.getValue().toString());
		// Any index other than 1, including -1 when nothing is selected, saves tab "1".
		String tab = "1";
		if (box2.getSelectedIndex() == 1) {
			tab = "2";
		}
		properties.put("dfltTab", tab);
		properties.put("saveColsSttngs", tB5.isSelected() ? "true" : "false");
		properties.put("view.tables.showGrid", tB1.isSelected() ? "true" : "false");
		properties.put("view.tables.showRowColor", tB6.isSelected() ? "true" : "false");
		properties.put("view.client.lf", (String) box1.getSelectedItem());
		// If the field holds no value, the font size falls back to PropsConst.LOG_FONTSIZE.
		properties.put("view.logs.fontSize", logFontSize.getValue() == null ? PropsConst.LOG_FONTSIZE : logFontSize.getValue().toString());
		properties.put("log.log1col", String.valueOf(log1Col.getSelectedIndex()));
		properties.put("log.log2col", String.valueOf(log2Col.getSelectedIndex()));
		properties.put("log.log3col", String.valueOf(log3Col.getSelectedIndex()));
		properties.put("log.sql1col", String.valueOf(sql1Col.getSelectedIndex()));
		properties.put("log.sql2col", String.valueOf(sql2Col.getSelectedIndex()));
		properties.put("log.sql3col", String.valueOf(sql3Col.getSelectedIndex()));
		// This field is saved from getText rather than getValue, so its text goes in as it stands
		// and an empty field writes an empty string.
		properties.put("view.areaSize", areaFontSize.getText());

		// The settings must be updated before the refresh calls below, because they read the new
		// values back through getApplicationSettings.
		getParent().getApplicationSettings().setProperties(properties);
		FileUtils.storePropertiesToFile(properties, "props/client.properties");

		// Pushes the saved default limit to the data pane, then redraws the tables and applies the
		// log font.
		getParent().getTabPanel().getTabDataPane().setHowManyLimit(getParent().getApplicationSettings().getDefaultLimit());
		getParent().repaintTables();
		getParent().updateLogFont();
	}
}
