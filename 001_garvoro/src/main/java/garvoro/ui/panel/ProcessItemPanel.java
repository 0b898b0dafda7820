/*
 * Shows one task's progress row and turns the user's button clicks into calls on the task and on
 * the ProcessView. startTask records the start time and runs the task. Progress updates make the
 * bar determinate, and reaching Task.MAX_PROGRESS ends the row as done. A cancel click asks the
 * task to cancel, and setCanceled then ends the row. Ending turns the button into Remove, which
 * hands the row back to the view.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import garvoro.utils.Util;

/**
 * One row of the ProcessView for a Task: name, bar, status, and a cancel button that becomes a
 * remove button once the task has ended.
 */
public class ProcessItemPanel extends JPanel implements ActionListener {

	private ProcessView view = null;
	private Task task = null;

	private JProgressBar bar = null;
	private JLabel status = null;
	private JButton button = null;
	private JPanel line = null;

	/**
	 * Set only by startTask, so startTask must run before end for the time label to show the run's
	 * length.
	 */
	private long starttime = 0L;
	/**
	 * Makes end run once: if cancel comes first, later full progress keeps "canceled" shown.
	 */
	private boolean ended = false;

	public ProcessItemPanel(ProcessView view, Task task) {
		super(new BorderLayout());
		this.view = view;
		this.task = task;
		add(new JLabel(task.getName()), BorderLayout.NORTH);
		line = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar = new JProgressBar(0, Task.MAX_PROGRESS);
		bar.setPreferredSize(new Dimension(50, 20));
		bar.setIndeterminate(true);
		line.add(bar);
		status = new JLabel("processing..");
		line.add(status);
		button = new JButton(Util.createIcon("images/quit.png"));
		button.setToolTipText("Cancel");
		button.setActionCommand("cncl");
		button.addActionListener(this);
		line.add(button);
		add(line, BorderLayout.CENTER);
		setBorder(BorderFactory.createLineBorder(Color.blue));
		// Fixes the height at the preferred height so a container that honours maximum sizes
		// stretches the row only sideways.
		setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
		resetFontSize();
	}

	public void actionPerformed(ActionEvent e) {
		if ("cncl".equals(e.getActionCommand())) {
			// The task then fires "canceled", which comes back as setCanceled.
			task.cancel(true);
		} else {
			// Only reached with the "rmv" command, which end sets.
			view.removeTask(this);
		}
	}

	public void setProgress(int progress) {
		bar.setIndeterminate(false);
		bar.setValue(progress);
		if (progress >= Task.MAX_PROGRESS) {
			end("done");
		}
	}

	public void setTaskDescription(String description) {
		status.setText(description);
	}

	public void setCanceled() {
		end("canceled");
		task.afterTaskCancelation();
	}

	public void startTask() {
		starttime = System.currentTimeMillis();
		task.execute();
	}

	/** A task that failed never reaches full progress, but it is done. */
	public boolean shouldBeRemoved() {
		return ended || task.isDone();
	}

	public void resetFontSize() {
		for (Component component : getComponents()) {
			component.setFont(view.getFont());
		}
		for (Component component : line.getComponents()) {
			component.setFont(view.getFont());
		}
	}

	private void end(String text) {
		if (ended) {
			return;
		}
		ended = true;
		bar.setIndeterminate(false);
		bar.setValue(Task.MAX_PROGRESS);
		status.setText(text);
		button.setIcon(null);
		button.setText("Remove");
		button.setToolTipText(null);
		button.setActionCommand("rmv");
		// Milliseconds since startTask; a start at 1000 and an end at 1250 gives "time=250".
		JLabel time = new JLabel("time=" + (System.currentTimeMillis() - starttime));
		time.setFont(view.getFont());
		line.add(time);
		// Needed because a label was just added to line after layout.
		revalidate();
		repaint();
	}
}
