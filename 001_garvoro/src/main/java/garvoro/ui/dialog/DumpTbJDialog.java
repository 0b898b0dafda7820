package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.Msg;
import garvoro.utils.StringUtil;

/**
 * Dumps a table to an SQL file: its create statement, LOCK TABLES, the rows as INSERTs of up to
 * 5000 rows each, UNLOCK TABLES. The file is written in the table's encoding, or in the platform's
 * when that is unknown.
 */
public class DumpTbJDialog extends AbstractJDialog {

	protected ConnectionObject connection = null;
	protected String database = null;
	private String table = null;
	private String encoding = null;

	JTextField tFile = new JTextField(30);

	public DumpTbJDialog(MainJFrame parent, ConnectionObject connection, String database, String table, String encoding) {
		super(parent, Msg.getMessage("Dump table '#.#'", new String[] { database, table }));
		this.connection = connection;
		this.database = database;
		this.table = table;
		this.encoding = encoding;

		JPanel panel = new JPanel(new FlowLayout());
		panel.add(new JLabel("File"));
		panel.add(tFile);
		JButton button = getParent().getGuiFactory().createButton("Browse");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showSaveDialog(DumpTbJDialog.this) == JFileChooser.APPROVE_OPTION) {
					tFile.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		panel.add(button);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

		JPanel buttons = createButtons("Dump", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dump();
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.NORTH);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	private void dump() {
		if (StringUtil.isNullOrEmtpyString(tFile.getText().trim())) {
			handleException("Choose the file.");
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			writeDump(new File(tFile.getText().trim()));
			dispose();
		} catch (GarvoRoException e) {
			handleException(e);
		} catch (Exception e) {
			handleException(e.toString());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	protected void writeDump(File file) throws GarvoRoException, SQLException, IOException {
		// The tree selected the database without switching to it.
		SQLUtils.changeDb(connection, database);
		Charset charset = charset(encoding);
		Writer out = new OutputStreamWriter(new FileOutputStream(file), charset);
		try {
			dumpTable(connection, table, charset, out);
		} finally {
			out.close();
		}
	}

	/**
	 * The charset of the encoding, or the platform's when it is unknown or null.
	 */
	static Charset charset(String encoding) {
		try {
			return Charset.forName(encoding);
		} catch (RuntimeException e) {
			return Charset.defaultCharset();
		}
	}

	/**
	 * Writes the dump of a table of the connection's current database.
	 */
	static void dumpTable(ConnectionObject connection, String table, Charset charset, Writer out)
			throws GarvoRoException, SQLException, IOException {
		SQLCommand create = SQLUtils.showCreateTable(connection, "`" + table + "`");
		out.write(create.getRows().get(0).getString(1) + ";\n");
		create.close();
		out.write(SQLStringUtils.getLockTableSql(table) + ";\n");
		// The rows are streamed from the server rather than read into memory at once.
		Statement statement = connection.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		statement.setFetchSize(Integer.MIN_VALUE);
		try {
			ResultSet rs = statement.executeQuery("select * from `" + table + "`");
			List<Column> columns = SQLUtils.processMetaData(rs);
			// Each chunk starts on the current row and stops on the last row it read.
			boolean more = rs.next();
			while (more) {
				StringBuffer sql = new StringBuffer();
				SQLStringUtils.prepareInsertSqlBegin(sql, columns, table);
				SQLStringUtils.prepareInsertSql(sql, columns, rs, table, charset.name());
				out.write(sql.append(";\n").toString());
				more = rs.next();
			}
		} finally {
			statement.close();
		}
		out.write(SQLStringUtils.getUnlockAllTablesSql() + ";\n");
	}
}
