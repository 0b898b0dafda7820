package installer;

import javax.swing.SwingUtilities;

/**
 * <p>The installer's start: opens the wizard window.</p>
 */
public class Installer {

	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new InstallChoiseFrame().setVisible(true);
			}
		});
	}
}
