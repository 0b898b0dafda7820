/*
 * Shows one ProcessItemPanel per Task in a vertical stack and keeps each panel in step with its
 * task through the task's property change events. The text font follows the log font size from the
 * application settings. Adding a task also removes any earlier panels that report they should be
 * removed. The order of steps in addTaskPanelAndStart matters: the listener is attached and the
 * panel laid out before the task is started.
 */
package garvoro.ui.panel;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import garvoro.ui.frame.MainJFrame;

public class ProcessView extends JPanel {

	private MainJFrame mainJFrame = null;
	private List<ProcessItemPanel> itemPanels = null;

	public ProcessView(MainJFrame mainJFrame) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setFont(new Font("monospaced", Font.PLAIN, mainJFrame.getApplicationSettings().getLogFontSize()));
		this.mainJFrame = mainJFrame;
		this.itemPanels = new ArrayList<ProcessItemPanel>();
	}

	/**
	 * The listener is registered before startTask runs, so events the task fires once it starts
	 * reach the panel. The new panel is added before pruning, so it is in itemPanels when
	 * clearFinishedOrCanceled walks the list.
	 */
	public final void addTaskPanelAndStart(final Task task) {
		final ProcessItemPanel processItemPanel = new ProcessItemPanel(this, task);

		task.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// "progress" must carry an Integer and "desc" a String, otherwise the cast throws.
				// Property names other than the three handled here are ignored.
				if ("progress".equals(evt.getPropertyName())) {
					int progress = (Integer) evt.getNewValue();
					processItemPanel.setProgress(progress);
				} else if ("desc".equals(evt.getPropertyName())) {
					String description = (String) evt.getNewValue();
					processItemPanel.setTaskDescription(description);
				} else if ("canceled".equals(evt.getPropertyName())) {
					processItemPanel.setCanceled();
				}
			}
		});

		add(processItemPanel);
		itemPanels.add(processItemPanel);
		clearFinishedOrCanceled();
		revalidate();
		processItemPanel.startTask();
	}

	private void clearFinishedOrCanceled() {
		// Iterates over a copy because removeTask deletes from itemPanels, and removing from the
		// list being iterated would throw ConcurrentModificationException.
		for (ProcessItemPanel processItemPanel : new ArrayList<ProcessItemPanel>(itemPanels)) {
			if (processItemPanel.shouldBeRemoved())
				removeTask(processItemPanel);
		}
	}

	public final void removeTask(ProcessItemPanel task) {
		itemPanels.remove(task);
		remove(task);
		revalidate();
		repaint();
	}

	/**
	 * A new font is built only when the size has changed, and it keeps the current family. Every
	 * item panel is asked to reset its font either way.
	 */
	public final void resetFontSize() {
		int size = this.getFont().getSize();
		int logFontSize = this.mainJFrame.getApplicationSettings().getLogFontSize();
		if(size != logFontSize)
			this.setFont(new Font(this.getFont().getFamily(), Font.PLAIN, logFontSize));
		for (ProcessItemPanel processItemPanel : itemPanels) {
			processItemPanel.resetFontSize();
		}
	}

}
