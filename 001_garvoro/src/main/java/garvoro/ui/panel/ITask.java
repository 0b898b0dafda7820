package garvoro.ui.panel;

import java.sql.SQLException;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * A background task of the task view: the work runs off the event thread, its result and its
 * cancellation are handled on it.
 */
public interface ITask<T> {

	/** The label shown in the task view. */
	String getName();

	/** The work itself, run on a worker thread. */
	T executeInBackground() throws GarvoRoException, SQLException;

	/** Takes the result on the event thread after a successful run. */
	void processResult(T result);

	/** Cleans up after the task was canceled. */
	void afterTaskCancelation();
}
