package garvoro.ui.frame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

import garvoro.cmd.LogMessage;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.settings.ApplicationSettings;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.ui.dbtree.IDbTree;
import garvoro.ui.dialog.ConnectionsJDialog;
import garvoro.ui.dialog.CreateTableDialog;
import garvoro.ui.dialog.PasswrdDialog;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.exceptions.UserAbortException;
import garvoro.ui.menu.MainJMenu;
import garvoro.ui.panel.LogPanel;
import garvoro.ui.panel.LogView;
import garvoro.ui.panel.ProcessView;
import garvoro.ui.panel.TablePanel;
import garvoro.ui.panel.TablesViewPanel;
import garvoro.ui.panel.Task;
import garvoro.ui.panel.TreePanel;
import garvoro.ui.sqlarea.ISqlJTextArea;
import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.utils.PropsConst;

/**
 * The main window: the connection tree on the left; the SQL console, the result tabs and the logs
 * on the right, then the task view; the menu bar on top. The panels call back into it, some from
 * worker threads: what touches Swing is handed to the event thread.
 */
public class MainJFrame extends JFrame {

	/** The settings file in the working folder. */
	public static final String CLIENT_PROPERTIES = "props/client.properties";

	/** The views whose sizes the layout keys hold. */
	private static final String[] LAYOUT_VIEWS = { "appWindow", "position", "dbTree", "sqlWindow", "tablesTab", "detailsTab" };

	private ApplicationSettings applicationSettings = null;
	private Properties properties = null;
	private Properties kbsProperties = null;
	private ResourceBundle bundle = null;
	private GuiFactory guiFactory = null;

	private LogPanel logPanel = null;
	private TreePanel treePanel = null;
	private SqlConsolePanel sqlConsolePanel = null;
	private TablesViewPanel tabPanel = null;
	private ProcessView processView = null;
	private MainJMenu mainJMenu = null;

	/**
	 * The settings, texts and shortcuts come first and the log panel before the tree, which reports
	 * its errors while it is built; the menu comes last.
	 */
	public MainJFrame(ApplicationSettings applicationSettings) throws GarvoRoException {
		super("GarvoRo");
		this.applicationSettings = applicationSettings;
		this.properties = loadResource("garvoro.properties");
		this.kbsProperties = loadResource("kbs.properties");
		this.bundle = ResourceBundle.getBundle("garvoro");
		this.guiFactory = new GuiFactory();

		this.logPanel = new LogPanel(applicationSettings);
		this.treePanel = new TreePanel(this);
		this.sqlConsolePanel = new SqlConsolePanel(this);
		this.tabPanel = new TablesViewPanel(this);
		this.processView = new ProcessView(this);
		this.mainJMenu = new MainJMenu(this);
		setJMenuBar(this.mainJMenu);
		this.tabPanel.setShowGrid(applicationSettings.showGrid());

		layoutPanels();
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeFrame();
			}
		});
	}

	private Properties loadResource(String name) throws GarvoRoException {
		InputStream in = getClass().getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new GarvoRoException("GarvoRo misses its resource " + name + ".");
		}
		Properties res = new Properties();
		try {
			try {
				res.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new GarvoRoException(e);
		}
		return res;
	}

	/** Sizes from the layout keys, then the split panes take the preferred sizes. */
	private void layoutPanels() {
		this.treePanel.setComponentSize(getLayoutSize("dbTree"));
		this.sqlConsolePanel.setComponentSize(getLayoutSize("sqlWindow"));
		this.tabPanel.setComponentSize(getLayoutSize("tablesTab"));
		this.logPanel.setPreferredSize(getLayoutSize("detailsTab"));

		JSplitPane lower = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.tabPanel, this.logPanel);
		JSplitPane column = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.sqlConsolePanel, lower);
		JScrollPane tasks = new JScrollPane(this.processView);
		tasks.setBorder(BorderFactory.createTitledBorder("Tasks"));
		JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, column, tasks);
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.treePanel, right), BorderLayout.CENTER);

		setSize(getLayoutSize("appWindow"));
		Dimension position = getLayoutSize("position");
		setLocation(position.width, position.height);
	}

	private Dimension getLayoutSize(String view) {
		return new Dimension(Integer.parseInt(this.applicationSettings.getLayoutWidth(view)),
				Integer.parseInt(this.applicationSettings.getLayoutHeight(view)));
	}

	// ----------------------------------------------------------------- resources and settings

	public Properties getProperties() {
		return properties;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public Properties getKBSProperties() {
		return kbsProperties;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	public ApplicationSettings getApplicationSettings() {
		return applicationSettings;
	}

	public GuiFactory getGuiFactory() {
		return guiFactory;
	}

	// ----------------------------------------------------------------------- sub-components

	public TablesViewPanel getTabPanel() {
		return tabPanel;
	}

	public ISqlJTextArea getSqlWindow() {
		return sqlConsolePanel.getSqlTextArea();
	}

	public IDbTree getDbTree() {
		return treePanel.getDbTree();
	}

	public LogPanel getLogPanel() {
		return logPanel;
	}

	// ------------------------------------------------------------------- errors and logging

	/** Reports the error in the error view and brings it to the front. */
	public void handleException(String message) {
		final LogView view = logPanel.getLogErrView();
		final String line = "[" + new Date() + "] " + message;
		onEdt(new Runnable() {
			public void run() {
				view.addLine(line);
				logPanel.showView(view);
			}
		});
	}

	/** Takes GarvoRoException and its subclasses too; the message, else the exception's name. */
	public void handleException(Exception e) {
		handleException(e.getMessage() != null ? e.getMessage() : e.toString());
	}

	public void logErr(String message) {
		log(logPanel.getLogErrView(), message);
	}

	public void logErr(Exception e) {
		handleException(e);
	}

	/** SQL the program ran, with the log.log*col columns. */
	public void logGuiSql(SQLCommandResult result) {
		log(logPanel.getLogGuiView(), LogPanel.formatLine(result, new Date(), applicationSettings.getLog1Col(),
				applicationSettings.getLog2Col(), applicationSettings.getLog3Col()));
	}

	/** SQL the user ran, with the log.sql*col columns. */
	public void logUserSql(SQLCommand command) {
		log(logPanel.getLogSqlView(), LogPanel.formatLine(command, new Date(), applicationSettings.getSql1Col(),
				applicationSettings.getSql2Col(), applicationSettings.getSql3Col()));
	}

	/** A message of the command layer goes to the text view. */
	public void localize(LogMessage message) {
		log(logPanel.getLogTextView(), message.getMessage());
	}

	private void log(final LogView view, final String line) {
		onEdt(new Runnable() {
			public void run() {
				view.addLine(line);
			}
		});
	}

	/** Runs the work on the event thread: at once there, else later in order. */
	private void onEdt(Runnable work) {
		if (SwingUtilities.isEventDispatchThread()) {
			work.run();
		} else {
			SwingUtilities.invokeLater(work);
		}
	}

	private interface EdtWork {
		void run() throws GarvoRoException;
	}

	/** Runs the work on the event thread and waits for it; its exception comes back here. */
	private void onEdtAndWait(final EdtWork work) throws GarvoRoException {
		if (SwingUtilities.isEventDispatchThread()) {
			work.run();
			return;
		}
		final GarvoRoException[] error = new GarvoRoException[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						work.run();
					} catch (GarvoRoException e) {
						error[0] = e;
					}
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new GarvoRoException(e);
		} catch (InvocationTargetException e) {
			throw new GarvoRoException(e.getCause());
		}
		if (error[0] != null) {
			throw error[0];
		}
	}

	// ------------------------------------------------------------ connection, tree and tables

	/** Null when no connection is selected. */
	public ConnectionObject getCurrentConnection() {
		return getDbTree() == null ? null : treePanel.getCurrentConnection();
	}

	/** Asks in a modal PasswrdDialog; Cancel or closing it throws UserAbortException. */
	public char[] askForPassword(final ConnectionObject connection) throws GarvoRoException {
		final PasswrdDialog[] dialog = new PasswrdDialog[1];
		onEdtAndWait(new EdtWork() {
			public void run() {
				dialog[0] = new PasswrdDialog(MainJFrame.this);
				dialog[0].setTitle(connection.getCurrentName());
				dialog[0].setLocationRelativeTo(MainJFrame.this);
				dialog[0].setVisible(true);
				dialog[0].dispose();
			}
		});
		if (dialog[0].getValue() != JOptionPane.OK_OPTION) {
			throw new UserAbortException();
		}
		return dialog[0].getPassword();
	}

	public void addTaskPanelAndStart(final Task task) {
		onEdt(new Runnable() {
			public void run() {
				processView.addTaskPanelAndStart(task);
			}
		});
	}

	/**
	 * The Tables tab stays: a refresh of a table in the same database does not reload it.
	 */
	public void beforeRefreshDb() {
		clearTabDescPane();
		clearTabDataPane();
	}

	public void clearTabDescPane() {
		onEdt(new Runnable() {
			public void run() {
				tabPanel.clearTabDescPane();
			}
		});
	}

	public void clearTabDataPane() {
		onEdt(new Runnable() {
			public void run() {
				tabPanel.clearTabDataPane();
			}
		});
	}

	public void refreshTablesPane(final ConnectionObject connection) throws GarvoRoException {
		onEdtAndWait(new EdtWork() {
			public void run() throws GarvoRoException {
				logGuiSql(tabPanel.refreshTablePanel(connection));
			}
		});
	}

	/** The table is the connection's last selected one. */
	public void refreshTabDescPanel(final ConnectionObject connection) throws GarvoRoException {
		onEdtAndWait(new EdtWork() {
			public void run() throws GarvoRoException {
				tabPanel.refreshTabDescPanel(connection, connection.getLastSelectedTb());
			}
		});
	}

	/** The table is the connection's last selected one. */
	public void refreshTabDataPane(final ConnectionObject connection) throws GarvoRoException {
		onEdtAndWait(new EdtWork() {
			public void run() throws GarvoRoException {
				tabPanel.refreshTabDataPanel(connection, connection.getLastSelectedTb());
			}
		});
	}

	/** Refreshes the data tab of the current connection, if there is one. */
	public void refreshTabDataPane() throws GarvoRoException {
		ConnectionObject connection = getCurrentConnection();
		if (connection != null && connection.getLastSelectedTb() != null) {
			refreshTabDataPane(connection);
		}
	}

	public void setSelectedTabAfterTreeAction() {
		onEdt(new Runnable() {
			public void run() {
				tabPanel.setSelectedTabAfterTreeAction();
			}
		});
	}

	public void setSelectedTabDataPane() {
		tabPanel.setSelectedTab(TablesViewPanel.TABLES.TABDATA);
	}

	public void refreshSqlPane(final ConnectionObject connection, final String sql) throws GarvoRoException {
		onEdtAndWait(new EdtWork() {
			public void run() throws GarvoRoException {
				tabPanel.refreshSqlPanel(connection, sql);
			}
		});
	}

	public void revalidateTablesPane() {
		onEdt(new Runnable() {
			public void run() {
				tabPanel.revalidateTablesPane();
			}
		});
	}

	public String getTableCollation(String table) {
		return tabPanel.getTableCollation(table);
	}

	/** The encoding chosen in the data tab, with which its rows were read. */
	public String getTableCharset() {
		return tabPanel.getTabDataPane().getSelEncoding();
	}

	/** Opens the create-table dialog for the current connection and database. */
	public void crtTbl() {
		ConnectionObject connection = getCurrentConnection();
		if (connection == null || connection.getLastSelectedDb() == null) {
			handleException("Select a database first.");
			return;
		}
		new CreateTableDialog(this, connection, connection.getLastSelectedDb()).setVisible(true);
	}

	// -------------------------------------------------------------------------- menu actions

	/** The tree follows what the dialog saved. */
	public void manageConnections() {
		try {
			new ConnectionsJDialog(this).setVisible(true);
			treePanel.refreshTree();
		} catch (GarvoRoException e) {
			handleException(e);
		}
	}

	public void svCnsl() {
		File file = chooseFile(false, null);
		if (file != null) {
			writeFile(file, getSqlWindow().getText());
		}
	}

	public void loadCnslFromFile() {
		File file = chooseFile(true, null);
		if (file != null) {
			try {
				getSqlWindow().setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				handleException(e);
			}
		}
	}

	/** Saves the log view shown in the details view. */
	public void svDtls() {
		LogView view = logPanel.getSelectedView();
		if (view == null) {
			return;
		}
		File file = chooseFile(false, null);
		if (file != null) {
			writeFile(file, view.getText());
		}
	}

	public void saveResultsFromTable() {
		saveResults(tabPanel.getTabDataPane());
	}

	public void saveResultsFromQuery() {
		saveResults(tabPanel.getTabFromSqlPane());
	}

	/** The file chooser also asks for the delimiter, its substitute, the header and the encoding. */
	private void saveResults(TablePanel panel) {
		JTextField delim = new JTextField(";", 3);
		JTextField delimSub = new JTextField(",", 3);
		JCheckBox colNames = new JCheckBox("Column names", true);
		JTextField encoding = new JTextField(getTableCharset(), 8);
		JPanel options = new JPanel(new GridLayout(0, 1));
		options.add(new JLabel("Delimiter"));
		options.add(delim);
		options.add(new JLabel("Delimiter in values"));
		options.add(delimSub);
		options.add(colNames);
		options.add(new JLabel("Encoding"));
		options.add(encoding);
		File file = chooseFile(false, options);
		if (file != null) {
			try {
				panel.writeTableContentDelimToFile(file, delim.getText(), delimSub.getText(), colNames.isSelected(),
						encoding.getText().trim().isEmpty() ? null : encoding.getText().trim());
			} catch (IOException e) {
				handleException(e);
			}
		}
	}

	private File chooseFile(boolean open, JPanel options) {
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.setAccessory(options);
		int res = open ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
		return res == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	private void writeFile(File file, String text) {
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			handleException(e);
		}
	}

	/** Closes the open connections, then ends the program. */
	public void closeFrame() {
		try {
			if (getDbTree() != null && treePanel.isSomethingConnected()) {
				treePanel.disconnectAll();
			}
		} catch (GarvoRoException e) {
			handleException(e);
		}
		dispose();
		System.exit(0);
	}

	/**
	 * Writes the sizes of the window and its panels into the settings file, keeping its other keys,
	 * and into the settings in use.
	 */
	public void saveLayout() {
		Dimension[] sizes = { getSize(), new Dimension(getX(), getY()), treePanel.getSize(),
				sqlConsolePanel.getComponentSize(), tabPanel.getComponentSize(), logPanel.getSize() };
		try {
			Properties props = FileUtils.loadPopertiesFromFile(CLIENT_PROPERTIES, true);
			for (int i = 0; i < LAYOUT_VIEWS.length; i++) {
				props.setProperty(PropsConst.getLayoutWidthProps(LAYOUT_VIEWS[i]), Integer.toString(sizes[i].width));
				props.setProperty(PropsConst.getLayoutHeightProps(LAYOUT_VIEWS[i]), Integer.toString(sizes[i].height));
			}
			FileUtils.storePropertiesToFile(props, CLIENT_PROPERTIES);
			applicationSettings.setProperties(props);
		} catch (IOException e) {
			handleException(e);
		} catch (GarvoRoException e) {
			handleException(e);
		}
	}

	// ------------------------------------------------------------ SQL console and settings

	public void clearSearchSqlField() {
		sqlConsolePanel.getSqlConsoleToolbar().clearSearchField();
	}

	/** Applies the grid setting; the repaint shows the row colour setting. */
	public void repaintTables() {
		tabPanel.setShowGrid(applicationSettings.showGrid());
		tabPanel.repaint();
	}

	/** Applies the log and console font sizes. */
	public void updateLogFont() {
		logPanel.setLogFontSize(applicationSettings.getLogFontSize());
		processView.resetFontSize();
		sqlConsolePanel.resetFont();
	}

	// ------------------------------------------------------------------------------ sqlmarks

	public boolean isUsedName(String name) {
		return mainJMenu.getSqlMarksMenu().isUsedName(name);
	}

	/** Saves configs/sqlmarks.xml from the tree and rebuilds the menu. */
	public void updateSqlMarksChanges(DefaultMutableTreeNode root) {
		try {
			mainJMenu.getSqlMarksMenu().updateChanges(root);
		} catch (GarvoRoException e) {
			handleException(e);
		}
	}

	public Document getDocForTree() {
		return mainJMenu.getSqlMarksMenu().getDocument();
	}

	/** The folder icon, then the mark icon. */
	public String[] getIconPathForSqlMarks() {
		return new String[] { "images/folder.png", "images/sqlmark.png" };
	}
}
