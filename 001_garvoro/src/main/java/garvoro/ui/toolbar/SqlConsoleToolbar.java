/*
 * Builds the SQL console's toolbar and passes each action to the console's text area: run,
 * explain, next, previous, highlight all and clear. Every search action uses the field's current
 * text. Each insertion into or removal from the field calls processSearch again. Pressing Enter in
 * the field sends the same "next" command as the Next button. The frame is kept only so that
 * addButton can reach its GUI factory.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.ISqlJTextArea;
import garvoro.ui.sqlarea.SqlConsolePanel;

/**
 * The SQL console's toolbar: runs or explains the selection (else the caret line) and searches the
 * console text through its search field.
 */
public class SqlConsoleToolbar extends JToolBar implements ActionListener {

	private MainJFrame parentFrame;
	private ISqlJTextArea area;
	private JTextField searchField;

	/**
	 * The frame and the area are read before any button is added, because addButton needs the
	 * frame.
	 */
	public SqlConsoleToolbar(SqlConsolePanel panel) {
		this.parentFrame = panel.getParentFrame();
		this.area = panel.getSqlTextArea();
		this.setFloatable(false);
		addButton("images/run.png", "Run", "run", "Run the selection or the caret line (Ctrl+Enter)");
		addButton("images/explain.png", "Explain", "explain", "Explain the selection or the caret line");
		this.addSeparator();
		this.add(new JLabel("Search: "));
		searchField = new JTextField(15);
		// Capping the size at the preferred size stops the toolbar's box layout from stretching
		// the field across the free width.
		searchField.setMaximumSize(searchField.getPreferredSize());
		// Typing highlights the first match; Enter goes to the next one.
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				area.processSearch(getSearchText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				area.processSearch(getSearchText());
			}

			// This event reports attribute changes, not text changes, so there is nothing to
			// search again.
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// Enter in a JTextField fires an ActionEvent carrying this command, so it takes the same
		// branch as the Next button.
		searchField.setActionCommand("next");
		searchField.addActionListener(this);
		this.add(searchField);
		addButton("images/next.png", "Next", "next", "Next match (F3)");
		addButton("images/prev.png", "Previous", "prev", "Previous match");
		addButton("images/hAll.png", "Highlight all", "hAll", "Highlight all matches");
		addButton("images/clear.png", "Clear", "clear", "Clear the search");
	}

	private void addButton(String icon, String text, String command, String toolTip) {
		JButton button = parentFrame.getGuiFactory().createButton(icon, text, true);
		button.setActionCommand(command);
		button.setToolTipText(toolTip);
		button.addActionListener(this);
		this.add(button);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any other command does nothing.
		String command = e.getActionCommand();
		if ("run".equals(command)) {
			area.executeQuery();
		} else if ("explain".equals(command)) {
			area.explainQuery();
		} else if ("next".equals(command)) {
			area.next(getSearchText());
		} else if ("prev".equals(command)) {
			area.prev(getSearchText());
		} else if ("hAll".equals(command)) {
			area.hAll(getSearchText());
		} else if ("clear".equals(command)) {
			// removeHighlights empties the field through MainJFrame.clearSearchSqlField.
			area.removeHighlights();
		}
	}

	public String getSearchText() {
		return searchField.getText();
	}

	public void focusSearchField() {
		searchField.requestFocusInWindow();
		// Selecting the old text lets the next keystroke replace it.
		searchField.selectAll();
	}

	/** Empties the search field; the highlights go with it, as processSearch clears them for an empty text. */
	public void clearSearchField() {
		searchField.setText("");
	}
}
