package garvoro.ui.dialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;

/**
 * Base of the modal dialogs of the main frame: it gives them the frame, the program properties
 * (label texts) and a message box for their own errors.
 */
public abstract class AbstractJDialog extends JDialog {

	/** The program properties of the frame. */
	protected Properties props;

	public AbstractJDialog(MainJFrame parent) {
		super(parent, true);
		props = parent.getProperties();
	}

	/** The title is the program property of that key, else the key itself. */
	public AbstractJDialog(MainJFrame parent, String title) {
		super(parent, parent.getProperties().getProperty(title, title), true);
		props = parent.getProperties();
	}

	/**
	 * The owner of a window is its parent, so this holds already while a subclass constructor runs.
	 */
	@Override
	public MainJFrame getParent() {
		return (MainJFrame) super.getParent();
	}

	/** The dialog's buttons: the one of the text runs the action, Cancel closes the dialog. */
	protected JPanel createButtons(String text, ActionListener action) {
		JPanel buttons = new JPanel(new FlowLayout());
		JButton button = getParent().getGuiFactory().createButton(text);
		button.addActionListener(action);
		buttons.add(button);
		button = getParent().getGuiFactory().createButton("Cancel");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(button);
		return buttons;
	}

	/** Shows the message above the dialog; the dialog stays open. */
	public void handleException(String msg) {
		JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void handleException(GarvoRoException e) {
		handleException(e.getMessage());
	}
}
