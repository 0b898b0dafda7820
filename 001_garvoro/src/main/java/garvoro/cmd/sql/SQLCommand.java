package garvoro.cmd.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.ConnectionDoesNotExists;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * One statement (or a batch) sent on the connection of a ConnectionObject. A result set is read
 * into memory, at most DEFAULT_MAXIMUM rows unless setMaximumNoLimit is called, so columns and rows
 * stay readable after close().
 */
public class SQLCommand extends SQLCommandResult {

    /**
     * Default row cap of a result.
     */
    public static final int DEFAULT_MAXIMUM = 1000;

    private ConnectionObject conObj;
    private List<String> sqls;
    private int maximum = DEFAULT_MAXIMUM;
    private Statement statement;
    private ResultSet resultSet;

    public SQLCommand(String sql, ConnectionObject conObj) {
        this.sqlString = sql;
        this.conObj = conObj;
    }

    /**
     * A batch of statements without result sets, run by executeBatch.
     */
    public SQLCommand(List<String> sqls, ConnectionObject conObj) {
        this.sqls = sqls;
        this.sqlString = String.join(";\n", sqls);
        this.conObj = conObj;
    }

    public void setMaximumNoLimit() {
        maximum = 0;
    }

    /**
     * Runs any statement; a result set is read in, otherwise the update count is kept. The command
     * stays open until close().
     */
    public void execute() throws GarvoRoException {
        long start = System.currentTimeMillis();
        try {
            statement = createStatement();
            if (statement.execute(sqlString)) {
                resultSet = statement.getResultSet();
                columns = SQLUtils.processMetaData(resultSet);
                rows = new ArrayList<Row>();
                String charset = getCharset(resultSet.getMetaData());
                while ((maximum <= 0 || rows.size() < maximum) && resultSet.next()) {
                    rows.add(SQLUtils.getOneRowFromRs(columns, resultSet, charset));
                }
                processedCount = rows.size();
            } else {
                processedCount = statement.getUpdateCount();
            }
        } catch (SQLException sqle) {
            throw new GarvoRoException(sqle);
        } finally {
            queryTime = System.currentTimeMillis() - start;
        }
    }

    /**
     * Runs like execute(), closes and returns this command as its result.
     */
    public SQLCommandResult execute1() throws GarvoRoException {
        try {
            execute();
        } finally {
            close();
        }
        return this;
    }

    public void executeUpdate() throws GarvoRoException {
        long start = System.currentTimeMillis();
        try {
            statement = createStatement();
            processedCount = statement.executeUpdate(sqlString);
        } catch (SQLException sqle) {
            throw new GarvoRoException(sqle);
        } finally {
            queryTime = System.currentTimeMillis() - start;
        }
    }

    /**
     * Runs the statements of the list as one batch; the processed count is the sum of the rows
     * they changed.
     */
    public void executeBatch() throws GarvoRoException {
        long start = System.currentTimeMillis();
        try {
            statement = createStatement();
            for (String sql : sqls) {
                statement.addBatch(sql);
            }
            processedCount = 0;
            for (int count : statement.executeBatch()) {
                processedCount += Math.max(count, 0);
            }
        } catch (SQLException sqle) {
            throw new GarvoRoException(sqle);
        } finally {
            queryTime = System.currentTimeMillis() - start;
        }
    }

    /**
     * Closes the result set and the statement, not the connection; may be called more than once.
     */
    public void close() throws GarvoRoException {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException sqle) {
            throw new GarvoRoException(sqle);
        } finally {
            resultSet = null;
            statement = null;
        }
    }

    private Statement createStatement() throws GarvoRoException, SQLException {
        close();
        columns = null;
        rows = null;
        processedCount = 0;
        Connection con = (conObj == null ? null : conObj.getConnection());
        if (con == null) {
            throw new ConnectionDoesNotExists();
        }
        Statement st = con.createStatement();
        if (maximum > 0) {
            st.setMaxRows(maximum);
        }
        return st;
    }

    /**
     * The encoding of the first text column of the result, else utf8. The driver hands on text as
     * the bytes of the column's own character set (character_set_results is NULL).
     */
    private String getCharset(ResultSetMetaData meta) throws SQLException {
        if (meta instanceof com.mysql.jdbc.ResultSetMetaData) {
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                if (String.class.getName().equals(meta.getColumnClassName(i))) {
                    return ((com.mysql.jdbc.ResultSetMetaData) meta).getColumnCharacterSet(i);
                }
            }
        }
        return "utf8";
    }
}
