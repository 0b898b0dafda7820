package garvoro.ui.dialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.List;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.Msg;
import garvoro.utils.Util;

/**
 * Dumps every table of a database to one SQL file, in the database's encoding. Afterwards the
 * connection goes back to the database the tree last selected.
 */
public class DumpDbJDialog extends DumpTbJDialog {

	public DumpDbJDialog(MainJFrame parent, ConnectionObject connection, String database) {
		super(parent, connection, database, null, null);
		setTitle(Msg.getMessage("Dump database '#'", database));
	}

	@Override
	protected void writeDump(File file) throws GarvoRoException, SQLException, IOException {
		try {
			// getDbCharset also switches the connection to the database.
			Charset charset = charset(Util.getEncodingFromCollation(SQLUtils.getDbCharset(database, connection)));
			Writer out = new OutputStreamWriter(new FileOutputStream(file), charset);
			try {
				List<String> tables = SQLUtils.getTables(connection);
				for (int i = 0; tables != null && i < tables.size(); i++) {
					dumpTable(connection, tables.get(i), charset, out);
				}
			} finally {
				out.close();
			}
		} finally {
			if (connection.getLastSelectedDb() != null) {
				SQLUtils.changeDb(connection, connection.getLastSelectedDb());
			}
		}
	}
}
