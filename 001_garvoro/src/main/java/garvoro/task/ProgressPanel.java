/*
 * Stacks ProgressItem rows vertically at the top of the panel, one per started Task. startTask
 * creates the list on first use, hides items whose tasks are done, then adds and starts a new
 * item.
 */
package garvoro.task;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;

public class ProgressPanel extends JPanel
{

	private Box mainPanel=null;
	private List<ProgressItem> items = null;

	public ProgressPanel()
	{
		super(new BorderLayout());
		this.mainPanel = Box.createVerticalBox();
		add(this.mainPanel, BorderLayout.NORTH);
	}

	public void startTask(Task t)
	{

		if (items == null)
		{
			items = new ArrayList<ProgressItem>(4);
		}
		// Finished items are only hidden and stay in items, so indices passed to removeItem still
		// count them.
		clearFinished();
		ProgressItem itm = new ProgressItem(t);
		items.add(itm);
		mainPanel.add(itm);
		itm.startTask(t);
	}

	private void clearFinished()
	{
		if (items == null || items.size() <= 0)
		{
			return;
		}
		for (int i = 0; i < items.size(); i++)
		{
			ProgressItem pr = items.get(i);
			pr.remove();

		}

	}

	public void removeItem(int i)
	{
		if(items.size()> i)
		{
			ProgressItem itm = items.get(i);
			itm.remove();
			items.remove(i);
		}
	}
	public void removeLastTask()
	{
		if (items == null || items.size() <= 0)
		{
			return;
		}
		 removeItem(items.size()-1);
	}
}
