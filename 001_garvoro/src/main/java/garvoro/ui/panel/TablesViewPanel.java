/*
 * Builds a four-tab view: the table list, one table's description, its rows, and the output of a
 * free SQL query. Each tab holds a table component wrapped in its own panel. Callers pass a
 * connection to one of the refresh methods, which hand the work to the matching panel, and then
 * pick the tab to show. The TABLES enum holds each tab's position, which matches the order the
 * constructor adds them in.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.tablemodel.SqlTableModel;
import garvoro.cmd.sql.tablemodel.TableDataTableModel;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.SqlTable;
import garvoro.ui.table.TableDataTable;
import garvoro.ui.table.TablesTable;

public class TablesViewPanel extends JPanel {

	/**
	 * Read only by setSelectedTabAfterTreeAction() to look up the default tab in the application
	 * settings.
	 */
	private MainJFrame parentframe = null;

	private JTabbedPane tabbedPane = null;

	private SqlTablePanel tablesPane = null;
	private SqlTablePanel tabDescPane = null;
	private SortableTablePanel tabDataPane = null;
	private SqlTablePanel tabFromSqlPane = null;

	public TablesViewPanel(MainJFrame frame) {
		super(new BorderLayout());
		this.parentframe = frame;
		this.tabbedPane = new JTabbedPane();

		TablesTable table = new TablesTable(new SqlTableModel());
		this.tablesPane = new SqlTablePanel(frame, table);
		// Each table is given back the panel that wraps it, so table and panel refer to each
		// other; the other three tabs repeat this wiring.
		table.setPanel(this.tablesPane);
		// Tabs are added at positions 0 to 3, and TABLES must mirror this order for
		// setSelectedTab() and refreshSqlPanel() to select the intended tab.
		this.tabbedPane.add("Tables", this.tablesPane);

		SqlTable descTable = new SqlTable(new SqlTableModel());
		this.tabDescPane = new SqlTablePanel(frame, descTable);
		descTable.setPanel(this.tabDescPane);
		this.tabbedPane.add("Table description", this.tabDescPane);

		TableDataTable dataTable = new TableDataTable(new TableDataTableModel());
		this.tabDataPane = new SortableTablePanel(frame, dataTable);
		dataTable.setPanel(this.tabDataPane);
		this.tabbedPane.add("Content of table", this.tabDataPane);

		SqlTable fromSqlTable = new SqlTable(new SqlTableModel());
		this.tabFromSqlPane = new SqlTablePanel(frame, fromSqlTable);
		fromSqlTable.setPanel(this.tabFromSqlPane);
		this.tabbedPane.add("My SQL Query", this.tabFromSqlPane);
		this.add(this.tabbedPane);
	}

	public String getTableCollation(String name) {
		if (tablesPane != null && tablesPane.getContent() != null) {
			// The cast relies on tablesPane holding a TablesTable, as the constructor sets up;
			// null comes back when the pane or its content is missing.
			return ((TablesTable) tablesPane.getContent()).getCollation(name);
		}
		return null;
	}

	/**
	 * Clears all four tabs, unlike clearAllTabTabs(), which leaves the SQL query tab as it is.
	 */
	public void clearPanes() {
		this.getTablesPane().clear();
		this.getTabDescPane().clear();
		this.getTabDataPane().clear();
		this.getTabFromSqlPane().clear();
	}

	public SqlTablePanel getTablesPane() {
		return tablesPane;
	}

	public void setTablesPane(SqlTablePanel tablesPane) {
		this.tablesPane = tablesPane;
	}

	public SqlTablePanel getTabDescPane() {
		return tabDescPane;
	}

	public void setTabDescPane(SqlTablePanel tabDescPane) {
		this.tabDescPane = tabDescPane;
	}

	public SortableTablePanel getTabDataPane() {
		return tabDataPane;
	}

	public void setTabDataPane(SortableTablePanel tabDataPane) {
		this.tabDataPane = tabDataPane;
	}

	public SqlTablePanel getTabFromSqlPane() {
		return tabFromSqlPane;
	}

	public void setTabFromSqlPane(SqlTablePanel tabFromSqlPane) {
		this.tabFromSqlPane = tabFromSqlPane;
	}

	public void setShowGrid(boolean showGrid) {
		this.tablesPane.getContent().setShowGrid(showGrid);
		this.tabDescPane.getContent().setShowGrid(showGrid);
		this.tabDataPane.getContent().setShowGrid(showGrid);
		this.tabFromSqlPane.getContent().setShowGrid(showGrid);
	}

	/**
	 * Clears only the table list, description and data tabs, so the output of the user's own query
	 * stays visible.
	 */
	public final void clearAllTabTabs() {
		this.getTablesPane().clear();
		this.getTabDescPane().clear();
		this.getTabDataPane().clear();
	}

	private JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	public void setComponentSize(Dimension dimension) {
		this.setPreferredSize(dimension);
		this.setSize(dimension);
	}

	public Dimension getComponentSize() {
		return this.getSize();
	}

	/**
	 * clear tab with table schema (tab 2)
	 */
	public void clearTabDescPane() {
		this.getTabDescPane().clear();
	}

	/**
	 * clear tab for table records (tab 3)
	 */
	public void clearTabDataPane() {
		this.getTabDataPane().clear();
	}

	public void refreshSqlPanel(ConnectionObject connection, String sql) throws GarvoRoException {
		this.getTabFromSqlPane().refreshSqlPanel(connection, sql);
		// The switch to index 3 happens only after the query result has loaded; if refreshSqlPanel
		// throws, the current tab stays selected.
		this.getTabbedPane().setSelectedIndex(TABLES.TABSQL.getIndex());
	}

	public SQLCommandResult refreshTablePanel(ConnectionObject connection) throws GarvoRoException {
		// Sends the MySQL statement that lists every table with its status, which fills the first
		// tab.
		return this.getTablesPane().refreshSqlPanel(connection, "show table status");
	}

	public SQLCommandResult refreshTabDataPanel(ConnectionObject connection, String tableName) throws GarvoRoException {
		return this.getTabDataPane().refreshTabDataPanel(connection, tableName);
	}

	public void setSelectedTabAfterTreeAction() {
		// The configured default tab is passed straight through as an index, so it must lie in 0
		// to 3 or JTabbedPane throws IndexOutOfBoundsException.
		this.setSelectedTabAfterTreeAction(this.parentframe.getApplicationSettings().getDefaultTab());
	}

	public SQLCommandResult refreshTabDescPanel(ConnectionObject connection, String tableName) throws GarvoRoException {
		return this.getTabDescPane().refreshTabDescPane(connection, tableName);
	}

	public void setSelectedTab(TABLES index) {
		this.getTabbedPane().setSelectedIndex(index.getIndex());
	}

	public void setSelectedTabAfterTreeAction(int tabIndex) {
		this.getTabbedPane().setSelectedIndex(tabIndex);
	}

	public List<String> getColNamesOfCurrentTable() {
		return this.getTabDescPane().getColNamesOfCurrentTable();
	}

	public void revalidateTablesPane() {
		this.getTablesPane().revalidatePane();
		// The inner pane is revalidated first, then this container, so both are marked for a new
		// layout.
		this.revalidate();
	}

	/**
	 * Maps each tab to its position in tabbedPane; for example TABSQL.getIndex() gives 3, the
	 * fourth tab added, "My SQL Query".
	 */
	public static enum TABLES {
		TABLES(0), TABDESC(1), TABDATA(2), TABSQL(3);
		private int index;
		private TABLES(int index) {
			this.index = index;
		}
		public int getIndex() {
			return this.index;
		}
	}
}
