package installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The wizard through the real frame and PathPanel (run under Xvfb).
 */
public class InstallerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private InstallChoiseFrame frame;

	/** Next is pressed twice in a row, as a hurried user does. */
	private boolean doubleNext;

	@After
	public void closeFrame() throws Exception {
		edt(() -> { frame.dispose(); return null; });
	}

	/** Install into a folder that does not exist yet; the wizard offers to create it. */
	@Test
	public void installCreatesFolderAndCopiesFiles() throws Exception {
		File dir = new File(tmp.getRoot(), "apps/GarvoRo");
		String log = runWizard("Install", dir, true);

		assertTrue(log, log.contains("Folder '" + dir.getAbsolutePath() + "' created."));
		assertTrue(log, log.endsWith("Done!\n"));
		for (String name : new String[] { "garvoro.jar", "mysql-connector-java-5.1.49.jar", "props/client.properties", "configs/sqlmarks.xml" }) {
			assertTrue(name, new File(dir, name).length() > 0);
		}
		assertTrue(new File(dir, "garvoro.sh").canExecute());
		assertEquals(100, (int) edt(() -> find(frame, JProgressBar.class, null).getValue()));
	}

	/** Upgrade replaces the program files and keeps the user's settings; Next twice runs it once. */
	@Test
	public void upgradeKeepsEditedSettings() throws Exception {
		File dir = tmp.newFolder("GarvoRo");
		runWizard("Install", dir, false);
		closeFrame();
		Files.writeString(new File(dir, "props/client.properties").toPath(), "edited=yes\n");
		Files.writeString(new File(dir, "garvoro.jar").toPath(), "old");

		doubleNext = true;
		String log = runWizard("Upgrade", dir, false);

		assertTrue(log, log.startsWith("Upgrading files:") && log.endsWith("Done!\n"));
		assertEquals(log, log.indexOf("Upgrading files:"), log.lastIndexOf("Upgrading files:"));
		assertEquals("edited=yes\n", Files.readString(new File(dir, "props/client.properties").toPath()));
		assertTrue(new File(dir, "garvoro.jar").length() > 3);
	}

	/** Remove takes away what was installed and what GarvoRo wrote in configs/. */
	@Test
	public void removeTakesAwayInstalledFiles() throws Exception {
		File dir = tmp.newFolder("GarvoRo");
		runWizard("Install", dir, false);
		closeFrame();
		Files.writeString(new File(dir, "configs/conn.xml").toPath(), "<CONNECTIONS/>");

		String log = runWizard("Remove", dir, false);

		assertTrue(log, log.startsWith("Removing files:") && log.endsWith("Done!\n"));
		assertEquals(0, dir.list().length);
	}

	/** A folder that cannot be created (its parent is a regular file): reported, no "Done!", the user may retry. */
	@Test
	public void folderThatCannotBeCreatedIsReported() throws Exception {
		File dir = new File(tmp.newFile("plain"), "GarvoRo");
		String log = runWizard("Install", dir, true);

		assertTrue(log, log.contains("Could not create file: " + dir.getAbsolutePath()));
		assertTrue(log, log.endsWith("Directory does not exists!\n"));
		assertFalse(dir.exists());
		assertTrue(edt(() -> button("Back").isEnabled() && button("Next").isEnabled()));
	}

	/**
	 * Goes through the wizard as a user does: action, licence (install and upgrade), types the
	 * folder, Next; answers Yes when asked to create the folder; returns the log once the task ended.
	 */
	private String runWizard(String action, File dir, boolean confirmCreate) throws Exception {
		frame = edt(() -> { InstallChoiseFrame f = new InstallChoiseFrame(); f.setVisible(true); return f; });
		click(action);
		click("Next");
		if (!"Remove".equals(action)) {
			assertFalse(edt(() -> button("Next").isEnabled()));
			click("I accept the licence");
			click("Next");
		}
		edt(() -> {
			JTextField path = find(frame, JTextField.class, null);
			assertTrue(path.isShowing());
			path.setText(dir.getPath());
			path.dispatchEvent(new KeyEvent(path, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_O, 'o'));
			return null;
		});
		SwingUtilities.invokeLater(() -> {
			button("Next").doClick();
			if (doubleNext) {
				button("Next").doClick(0);
			}
		});
		if (confirmCreate) {
			JDialog dialog = waitFor(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						return (JDialog) w;
					}
				}
				return null;
			});
			edt(() -> { find(dialog, AbstractButton.class, "Yes").doClick(); return null; });
		}
		return waitFor(() -> {
			JTextArea log = find(find(frame, JProgressBar.class, null).getParent(), JTextArea.class, null);
			return log.getText().endsWith("Done!\n") || log.getText().endsWith("exists!\n") ? log.getText() : null;
		});
	}

	private void click(String text) throws Exception {
		edt(() -> { find(frame, AbstractButton.class, text).doClick(); return null; });
	}

	private AbstractButton button(String text) {
		return find(frame, AbstractButton.class, text);
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T> T edt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			T value = edt(condition);
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
