package garvoro.cmd.sql.treemodel;

import java.util.Objects;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import garvoro.cmd.sql.ConnectionObject;

/**
 * Model of the connection tree. It also keeps the current selection (connection, database, table)
 * and whether the last setCurrentConnection changed each part of it.
 */
public class DbTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    private CurrentSelection currentSelection = new CurrentSelection(null, null, null, false, false, false);

    public DbTreeModel(final TreeNode root) {
        super(root);
    }

    /**
     * Stores the selection and compares it with the previous one. Another connection counts as a
     * database change too, so the new connection's session is switched to the database. The
     * connection remembers the database and table as its last selected.
     */
    public void setCurrentConnection(final ConnectionObject connection, final String databaseName, final String tableName) {
        final CurrentSelection old = currentSelection;
        final boolean conChanged = connection != old.connection;
        final boolean dbChanged = (conChanged && null != databaseName) || !Objects.equals(databaseName, old.databaseName);
        final boolean tbChanged = (dbChanged && null != tableName) || !Objects.equals(tableName, old.tableName);
        currentSelection = new CurrentSelection(connection, databaseName, tableName, conChanged, dbChanged, tbChanged);
        if (null != connection) {
            connection.setLastSelected(databaseName, tableName);
        }
    }

    public void setCurrentConnection(final ConnectionObject connection, final String databaseName) {
        setCurrentConnection(connection, databaseName, null);
    }

    /**
     * The selection is reduced to the connection alone.
     */
    public void setCurrentConnection(final ConnectionObject connection) {
        setCurrentConnection(connection, null, null);
    }

    public ConnectionObject getCurrentConnection() {
        return currentSelection.connection;
    }

    public CurrentSelection getCurrentSelection() {
        return currentSelection;
    }

    public static class CurrentSelection {

        private final ConnectionObject connection;
        private final String databaseName;
        private final String tableName;
        private final boolean conChanged;
        private final boolean dbChanged;
        private final boolean tbChanged;

        public CurrentSelection(final ConnectionObject connection, final String databaseName, final String tableName,
                final boolean conChanged, final boolean dbChanged, final boolean tbChanged) {
            this.connection = connection;
            this.databaseName = databaseName;
            this.tableName = tableName;
            this.conChanged = conChanged;
            this.dbChanged = dbChanged;
            this.tbChanged = tbChanged;
        }

        public boolean isConChanged() {
            return conChanged;
        }

        public boolean isDbChanged() {
            return dbChanged;
        }

        public boolean isTbChanged() {
            return tbChanged;
        }
    }
}
