package garvoro.ui.frame;

import javax.swing.JButton;

import garvoro.utils.Util;

/**
 * Makes the buttons of the dialogs; a button's text stays the given text, as the dialogs tell their
 * buttons apart by it.
 */
public class GuiFactory {

	public JButton createButton(String text) {
		return new JButton(text);
	}

	/**
	 * With showText false the text is only the tooltip; a missing image gives a button without an
	 * icon.
	 */
	public JButton createButton(String iconPath, String text, boolean showText) {
		JButton button = new JButton(Util.createIcon(iconPath));
		if (showText) {
			button.setText(text);
		}
		button.setToolTipText(text);
		return button;
	}
}
