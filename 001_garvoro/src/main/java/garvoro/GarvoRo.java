package garvoro;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import garvoro.cmd.settings.ApplicationSettings;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;

/**
 * The start of GarvoRo. It runs in its working folder, which holds props/client.properties and
 * configs/.
 */
public final class GarvoRo {

	private GarvoRo() {
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					ApplicationSettings settings = new ApplicationSettings();
					setLookAndFeel(settings.getViewLookAndFeel());
					new MainJFrame(settings).setVisible(true);
				} catch (GarvoRoException e) {
					JOptionPane.showMessageDialog(null, e.getMessage(), "GarvoRo", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
			}
		});
	}

	/**
	 * The names are those of the preferences (metal, motif, nimbus, gtk, windows, windows classic);
	 * one this Java does not offer leaves the default.
	 */
	static void setLookAndFeel(String name) {
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if (info.getName().toLowerCase().replace("cde/", "").replace("+", "").equals(name)) {
				try {
					UIManager.setLookAndFeel(info.getClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
