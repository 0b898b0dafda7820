/*
 * Licence page: loads the licence into a read-only, word-wrapped area, and a checkbox controls
 * Next. Ticking or unticking enables or disables Next at once, and each time the page is shown
 * Next follows the box, so going Back and forward again keeps the acceptance.
 */
package installer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the licence; Next is enabled once the user accepts it.
 */
public class LicensePanel extends InstallPanel {

	public static final String LICENSE = "props/license";

	private JCheckBox accept = null;

	public LicensePanel(InstallChoiseFrame parent) {
		super(parent);
		panel = createPanel();
	}

	protected JPanel createPanel() {

		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(getBorderForPanel());

		JTextArea text = new JTextArea(20, 60);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		try {
			// A read failure goes to the frame's error dialog, and the page is still built around
			// whatever text the area holds.
			Util.readLinesFromFileToTextArea(LICENSE, text);
		} catch (UserException e) {
			e.setHandler(getParent());
			e.handleThis();
		}
		// Moves the caret back to the start so the scroll pane opens at the top of the text.
		text.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(500, 300));
		panel.add(scroll, BorderLayout.CENTER);

		accept = new JCheckBox("I accept the licence");
		accept.addActionListener(this);
		panel.add(accept, BorderLayout.SOUTH);
		return panel;
	}

	public void actionPerformed(ActionEvent event) {
		getParent().setAccessToNextButton(accept.isSelected());
	}

	@Override
	protected void updatePanelBeforeShow() {
		getParent().setAccessToBackButton(true);
		// Replaces the base behaviour, which always enables Next, so Next stays off until the box
		// is ticked.
		getParent().setAccessToNextButton(accept.isSelected());
	}

	@Override
	protected String getNextPanelId() {
		return Util.PATH;
	}

	@Override
	protected String getPreviousPanelId() {
		return "action";
	}
}
