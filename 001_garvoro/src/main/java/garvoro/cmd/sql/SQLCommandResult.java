package garvoro.cmd.sql;

import java.util.List;

import garvoro.cmd.sql.dom.Column;

/**
 * What an executed statement gave: its SQL, columns and rows, how long it took and how many rows
 * it read or changed.
 */
public class SQLCommandResult {

    protected String sqlString;
    protected List<Column> columns;
    protected List<Row> rows;
    protected long queryTime;
    protected int processedCount;

    public String getSqlString() {
        return sqlString;
    }

    /**
     * Null when the statement gave no result set.
     */
    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Null when the statement gave no result set.
     */
    public List<Row> getRows() {
        return rows;
    }

    /**
     * Milliseconds the last execution took.
     */
    public long getQueryTime() {
        return queryTime;
    }

    /**
     * Rows read, or rows changed by an update or batch.
     */
    public int getProcessedCount() {
        return processedCount;
    }
}
