/*
 * Shows a masked password field with Ok and Cancel buttons and records how the dialog was left, so
 * a caller can show it and then read getValue and getPassword once it hides. Pressing Enter in the
 * field and clicking Ok both go through one method, which sets the result and hides the dialog, so
 * the two report the same outcome.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import garvoro.ui.frame.MainJFrame;

/**
 * Password prompt whose result is read after it hides. getValue stays CLOSED_OPTION until Ok, Enter
 * or Cancel is used; then it is OK_OPTION for Ok or Enter and CANCEL_OPTION for Cancel.
 */
public class PasswrdDialog extends AbstractJDialog implements ActionListener {

	private JPasswordField tPsswd;
	private int value;

	public PasswrdDialog(MainJFrame parent) {
		super(parent);
		tPsswd = null;
		value = JOptionPane.CLOSED_OPTION;
		setLayout(new BorderLayout());
		JPanel jpanel = new JPanel(new FlowLayout());
		tPsswd = new JPasswordField(8);
		tPsswd.setEchoChar('*');
		tPsswd.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent keyevent) {
				// Enter confirms the dialog
				if (KeyEvent.VK_ENTER == keyevent.getKeyCode())
					ok();
			}
		});
		jpanel.add(tPsswd);
		jpanel.setBorder(new EmptyBorder(5, 5, 0, 0));
		getContentPane().add(jpanel, BorderLayout.NORTH);

		JPanel buttonPanel = new JPanel();
		JButton button = getParent().getGuiFactory().createButton("Ok");
		button.addActionListener(this);
		buttonPanel.add(button);
		button = getParent().getGuiFactory().createButton("Cancel");
		button.addActionListener(this);
		buttonPanel.add(button);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent actionevent) {
		if (actionevent.getSource() instanceof JButton) {
			JButton jbutton = (JButton) actionevent.getSource();
			// Buttons are told apart only by their text, so this works only while getText returns
			// exactly "Ok" or "Cancel".
			if ("Ok".equals(jbutton.getText()))
				ok();
			else if ("Cancel".equals(jbutton.getText())) {
				value = JOptionPane.CANCEL_OPTION;
				setVisible(false);
			}
		}
	}

	/**
	 * Hides the dialog instead of disposing it, so a caller can still read the typed password
	 * afterwards.
	 */
	private void ok() {
		value = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	public int getValue() {
		return value;
	}

	public char[] getPassword() {
		return tPsswd.getPassword();
	}
}
