/*
 * Runs one SQL statement on a worker thread as a Task and shows its columns and rows in the SQL
 * tab. The command is closed inside executeThis, and processResult then reads the columns and rows
 * kept on that object, logs the statement and selects the tab.
 */
package garvoro.task;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.TablesViewPanel;

public class SqlExeTask extends Task
{

	private String				sql		= null;
	private ConnectionObject	conObj	= null;
	private MainJFrame		frame		= null;

	public SqlExeTask(String s, ConnectionObject conO, MainJFrame f)
	{
		this.sql = s;
		this.conObj = conO;
		this.frame = f;
	}

	@Override
	public Object executeThis() throws InterruptedException, GarvoRoException
	{

		SQLCommand sqlcmd = new SQLCommand(this.sql, this.conObj);
		sqlcmd.execute();
		sqlcmd.close();
		return sqlcmd;
	}

	@Override
	public void canceled(Object result)
	{
		this.frame.getTabPanel().getTabFromSqlPane().reset();
	}

	@Override
	public void processResult(Object result)
	{

		SQLCommand sqlcmd = (SQLCommand) result;
		// Task.doInBackground returns null when executeThis was interrupted or threw
		// GarvoRoException, and then the SQL pane is reset instead of filled.
		if (sqlcmd != null)
		{
			this.frame.getTabPanel().getTabFromSqlPane().setColumns(sqlcmd.getColumns());
			this.frame.getTabPanel().getTabFromSqlPane().setResult(sqlcmd.getRows());
			this.frame.getTabPanel().getTabFromSqlPane().finishTable();
			this.frame.logUserSql(sqlcmd);
			this.frame.getTabPanel().setSelectedTab(TablesViewPanel.TABLES.TABSQL);
		}
		else
		{

			canceled(null);
		}

	}

}
