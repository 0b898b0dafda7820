package garvoro.ui.dbtree;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * What the frame and its panels use of the connection tree.
 */
public interface IDbTree {

	ConnectionObject getCurrentConnection();

	void openDbWizard();

	boolean isSomethingConnected();

	void disconnectAll() throws GarvoRoException;

	void refreshTree() throws GarvoRoException;

	void refreshTreeAfterTableCreation(String databaseName, String tableName);
}
