/*
 * A one-line panel that shows a Task's progress with a name label, a progress bar, status text and
 * a cancel button. startTask links the task to this panel, builds the widgets, records the start
 * time and executes the task; Task.done later calls done, which fills the bar, swaps cancel for a
 * Remove button and shows the elapsed milliseconds. The widgets exist only after
 * setProgressVisible, so actionPerformed, done and handleException need startTask to have run
 * first.
 */
package garvoro.task;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Util;

public class ProgressItem extends JPanel implements ActionListener
{

	private JProgressBar	bar		= null;
	private JLabel			taskName	= null;
	private JLabel			status	= null;
	private JButton			bCncl		= null;
	private JButton			bRmv		= null;

	private Task				task		= null;

	private long			starttime	= 0L;
	private long			endtime	= 0L;

	public ProgressItem(Task t)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.task = t;
	}

	/**
	 * The panel is only hidden and emptied when its task is done; it stays attached to its parent.
	 */
	public void remove()
	{
		if (this.task.isDone())
		{
			setVisible(false);
			removeAll();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();
		if ("cncl".equals(s))
		{
			task.cancel(true);
			endtime = System.currentTimeMillis();
			bar.setIndeterminate(false);
			bar.setValue(100);
			status.setText("canceled");
		}
		else if ("rmv".equals(s))
		{
			remove();
		}

	}

	public void setProgressVisible(String name)
	{
		taskName = new JLabel(name);
		add(taskName);
		bar = new JProgressBar();
		bar.setPreferredSize(new Dimension(50, 20));

		bar.setIndeterminate(true);
		add(bar);

		status = new JLabel("processing..");
		add(status);

		bCncl = new JButton(Util.createIcon("images/quit.png"));
		bCncl.setToolTipText("Cancel");
		bCncl.addActionListener(this);
		bCncl.setActionCommand("cncl");

		add(bCncl);
		setBorder(BorderFactory.createLineBorder(Color.blue));

	}

	public void done()
	{
		endtime = System.currentTimeMillis();
		bar.setIndeterminate(false);
		bar.setValue(100);

		// Only the initial "processing.." text is replaced, so a "canceled" status or an error
		// message from handleException stays visible.
		if (status.getText().startsWith("proces"))
		{
			status.setText("done");
		}

		remove(this.bCncl);
		bRmv = new JButton(("Remove"));
		bRmv.addActionListener(this);
		bRmv.setActionCommand("rmv");
		add(bRmv);

		// Elapsed milliseconds, e.g. starttime 1000 and endtime 3500 give "time=2500".
		add(new JLabel("time=" + (endtime - starttime)));
	}

	public void startTask(Task t)
	{
		this.task = t;
		this.task.setPanel(this);
		setProgressVisible(task.getName());
		repaint();
		starttime = System.currentTimeMillis();
		task.execute();
	}

	public void handleException(GarvoRoException e1)
	{
		status.setText(e1.toString());
	}

}
