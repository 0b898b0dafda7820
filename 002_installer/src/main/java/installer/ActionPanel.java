/*
 * First wizard page: three radio buttons in one group, each carrying its action constant as its
 * action command, write the chosen action into the frame, and Next branches on it.
 */
package installer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The first panel: install, upgrade or remove.
 */
public class ActionPanel extends InstallPanel {

	public ActionPanel(InstallChoiseFrame parent) {
		super(parent);
		panel = createPanel();
	}

	protected JPanel createPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(getBorderForPanel());

		panel.add(new JLabel("Choose what to do"));
		panel.add(Box.createRigidArea(new Dimension(0, 20)));

		ButtonGroup group = new ButtonGroup();
		addRadio(panel, group, "Install", ACTION_INSTALL);
		addRadio(panel, group, "Upgrade", ACTION_UPGRADE);
		addRadio(panel, group, "Remove", ACTION_REMOVE);
		return panel;
	}

	private void addRadio(JPanel panel, ButtonGroup group, String text, int action) {
		// The radio whose constant equals the frame's action starts selected; with the frame's
		// initial value that is Install.
		JRadioButton radio = new JRadioButton(text, action == getParent().getAction());
		radio.setActionCommand(String.valueOf(action));
		radio.addActionListener(this);
		group.add(radio);
		panel.add(radio);
	}

	public void actionPerformed(ActionEvent event) {
		// Parses back the constant that addRadio stored, e.g. "3" for Remove.
		getParent().setAction(Integer.parseInt(event.getActionCommand()));
	}

	@Override
	protected String getNextPanelId() {
		// Removal needs no licence.
		return getParent().getAction() == ACTION_REMOVE ? Util.PATH : "license";
	}

	@Override
	protected String getPreviousPanelId() {
		// Null makes this the first page: the base updatePanelBeforeShow disables Back, and Back
		// presses are ignored.
		return null;
	}
}
