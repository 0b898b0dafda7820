package garvoro.task;

import java.util.concurrent.CancellationException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * executeThis runs off the event thread; processResult or canceled run from done.
 */
public abstract class Task extends SwingWorker
{

	protected String				taskName				= null;
	protected ProgressItem	progresPanel		= null;
	protected boolean			canceled				= false;

	@Override
	protected Object doInBackground() throws Exception
	{
		Object obj = null;
		if (!isCancelled())
		{
			try
			{
				// Interrupts and GarvoRoException are not rethrown: the result stays null and
				// canceled is set.
				obj = executeThis();
			}
			catch (InterruptedException e)
			{
				canceled = true;
			}
			catch (GarvoRoException e1)
			{
				handleException(e1);
				canceled = true;
			}
		}
		return obj;

	}

	public void handleException(final GarvoRoException e1)
	{
		// Called from the worker thread, so the panel's label is set on the event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progresPanel.handleException(e1);
			}
		});
	}
	
	public abstract Object executeThis() throws InterruptedException, GarvoRoException;

	public Task()
	{
	}
	

	public void setPanel(ProgressItem i)
	{
		this.progresPanel = i;
	}

	@Override
	public void done()
	{
		Object o = null;
		try
		{
			// get throws CancellationException after cancel, which routes to canceled(null).
			o = get();
			processResult(o);
		}
		catch (CancellationException e)
		{
			canceled(o);
		}
		catch (Exception e)
		{
			// A failure from executeThis is handled like a cancel.
			e.printStackTrace();
			canceled(o);
		}
		setProgress(100);
		// Reached on every path, so setPanel must have been called first.
		progresPanel.done();
	}

	public abstract void canceled(Object result);

	public abstract void processResult(Object result);

	public String getName()
	{
		return this.taskName;
	}

	public void setName(String s)
	{
		this.taskName = s;
	}



}
