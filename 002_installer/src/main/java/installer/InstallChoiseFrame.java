/*
 * Builds the installer window: a card layout holds the action, licence and path panels under
 * string ids, and a Back/Next/Cancel row drives them. Every button press goes to actionPerformed,
 * which asks the current panel for the neighbouring id and shows that panel, or calls the panel's
 * process when Next has nowhere to go. Panels read and write the chosen action through the frame
 * and switch its buttons on and off. The buttons are made before any panel, because showing a
 * panel sets their state.
 */
package installer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>The installer's wizard window. It shows the panels by their ids; Back and Next follow the ids
 * the current panel gives, and Next on a panel with no next panel processes it.</p>
 */
public class InstallChoiseFrame extends JFrame implements ActionListener, ExHandler {

	private static final long serialVersionUID = 1L;
//Constants -------------------------------------------------------------------------------------------------------------------------------

	private final Map<String, InstallPanel> panels = new HashMap<String, InstallPanel>();
	private final CardLayout cards = new CardLayout();
	private final JPanel cardPanel = new JPanel(cards);
	private InstallPanel current = null;
	/**
	 * Starts as install and is read by ActionPanel when it builds its radios.
	 */
	private volatile int action = InstallPanel.ACTION_INSTALL;

	private JButton back = null;
	private JButton next = null;
	private JButton cancel = null;

//Constructor -----------------------------------------------------------------------------------------------------------------------------

	public InstallChoiseFrame() {

		super("GarvoRo installer");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().add(cardPanel, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		back = createButton("Back", buttons);
		next = createButton("Next", buttons);
		cancel = createButton("Cancel", buttons);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		// These ids must match what panels return as next and previous ids; an unknown id makes
		// panels.get return null and showPanel throws on current.
		addPanel("action", new ActionPanel(this));
		addPanel("license", new LicensePanel(this));
		addPanel(Util.PATH, new PathPanel(this));
		showPanel("action");

		pack();
		setLocationRelativeTo(null);
	}

//Methods ---------------------------------------------------------------------------------------------------------------------------------

	private JButton createButton(String text, JPanel buttons) {
		JButton button = new JButton(text);
		// The label doubles as the action command that actionPerformed compares against.
		button.setActionCommand(text);
		button.addActionListener(this);
		buttons.add(button);
		return button;
	}

	private void addPanel(String id, InstallPanel installPanel) {
		panels.put(id, installPanel);
		cardPanel.add(installPanel.panel, id);
	}

	private void showPanel(String id) {
		current = panels.get(id);
		// Cancel is re-enabled on every page change, whatever the previous page set.
		setAccessToCnclButton(true);
		// Button states are set before the card flips.
		current.updatePanelBeforeShow();
		cards.show(cardPanel, id);
	}

	public void actionPerformed(ActionEvent event) {

		// When there is no previous id, Back does nothing, since the command matches neither
		// branch below.
		if ("Back".equals(event.getActionCommand()) && current.getPreviousPanelId() != null) {
			showPanel(current.getPreviousPanelId());
		} else if ("Next".equals(event.getActionCommand())) {
			if (current.getNextPanelId() != null) {
				showPanel(current.getNextPanelId());
			} else {
				// Reached only when the current panel reports no next id.
				current.process();
			}
		} else if ("Cancel".equals(event.getActionCommand())) {
			exitInstallation();
		}
	}

	public void handleException(UserException e) {
		// Shows the exception's toString in a modal error box owned by this window.
		JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * @return one of InstallPanel's ACTION_ constants, chosen on the action panel.
	 */
	int getAction() {
		return action;
	}

	void setAction(int action) {
		this.action = action;
	}

	void setAccessToBackButton(boolean enabled) {
		back.setEnabled(enabled);
	}

	void setAccessToNextButton(boolean enabled) {
		next.setEnabled(enabled);
	}

	void setAccessToCnclButton(boolean enabled) {
		cancel.setEnabled(enabled);
	}

	/**
	 * Ends the installer.
	 */
	void exitInstallation() {
		dispose();
		// Ends the JVM after disposing, the same exit the window's close operation uses.
		System.exit(0);
	}
}
