/*
 * Runs a subclass's executeInBackground() on a SwingWorker thread and reports the outcome as
 * property-change events on the event dispatch thread. A result goes to processResult() and
 * progress is set to 100, cancellation fires the canceled event, interruption calls
 * afterTaskCancelation(), and a failure becomes the task's description.
 */
package garvoro.ui.panel;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import garvoro.ui.exceptions.GarvoRoException;

public abstract class Task<T> extends SwingWorker<T, Integer> implements ITask<T> {
	
	/**
	 * Property names fired from done(); listeners match on these strings.
	 */
	public static final String TASK_CANCELED = "canceled";
	public static final String TASK_PRORESS = "progress";
	public static final String TASK_DESCRIPTION = "desc";
	public static final String TASK_ACCESS_DENIED = "accessDenied";
	
	public static final int MAX_PROGRESS = 100;
	
	private String name = null;
	
	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected final T doInBackground() throws GarvoRoException, SQLException {
		T t = null;
		try {
			t = executeInBackground();
		} finally {
			// Requests garbage collection whether executeInBackground() returns or throws, since
			// it sits in finally.
			System.gc();
		}
		return t;
	}

	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#done()
	 */
	@Override
	protected final void done() {
		try {
			processResult(get());
			setProgress(MAX_PROGRESS);
		} catch (CancellationException e) {
			// Both values are null, which PropertyChangeSupport still delivers, because it skips
			// only equal non-null pairs.
			firePropertyChange(Task.TASK_CANCELED, null, null);
		} catch (InterruptedException e) {
			afterTaskCancelation();
		} catch (ExecutionException e) {
			// Wraps a failure from executeInBackground; progress never reaches MAX_PROGRESS, and
			// the failure becomes the task's description in the task view.
			e.printStackTrace();
			firePropertyChange(Task.TASK_DESCRIPTION, null, e.getCause().toString());
		}
	}

	/* (non-Javadoc)
	 * @see garvoro.ui.panel.ITask#getName()
	 */
	@Override
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
}
