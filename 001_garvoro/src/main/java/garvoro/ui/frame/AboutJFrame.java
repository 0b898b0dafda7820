package garvoro.ui.frame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Util;

/**
 * The program information window of the About menu; closing it closes only this window.
 */
public class AboutJFrame extends JFrame {

	/**
	 * The title and text come from the program properties (aboutJFrame.title, aboutJFrame.text).
	 */
	public AboutJFrame(MainJFrame parent) throws GarvoRoException {
		setTitle(parent.getProperty("aboutJFrame.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JLabel label = new JLabel(parent.getProperty("aboutJFrame.text"), Util.createIcon("images/garvoro.png"), SwingConstants.CENTER);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(label, BorderLayout.CENTER);
		JButton close = parent.getGuiFactory().createButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}
}
