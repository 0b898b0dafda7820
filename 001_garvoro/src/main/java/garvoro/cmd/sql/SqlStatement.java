/*
 * A plain holder with no checks: TableDataTableModel.getSqlStatement fills in the table name, both
 * limits and a copy of its sorts, so later sorting in the model leaves a statement already built
 * as it was.
 */
package garvoro.cmd.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * What a select of a table is built from (SQLStringUtils.builtSelectSql): the table, its sorts in
 * ORDER BY order and the limit; a negative limit means none.
 */
public class SqlStatement {

    /**
     * A separate field; nothing here derives it from the table name, the sorts or the limits.
     */
    private String sqlString;
    private String tableName;
    /**
     * Starts empty, so hasSort is false until a sort is added or another list is set.
     */
    private List<ColumnSort> orderedSorts = new ArrayList<ColumnSort>();
    /**
     * Both limits start at -1; the table model passes the caller's values through unchanged.
     */
    private int limitFrom = -1;
    private int limitHowMany = -1;

    public String getSqlString() {
        return sqlString;
    }

    public void setSqlString(String sqlString) {
        this.sqlString = sqlString;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<ColumnSort> getOrderedSorts() {
        return orderedSorts;
    }

    public void setOrderedSorts(List<ColumnSort> orderedSorts) {
        // Keeps the very list given, not a copy, so later changes to that list show here.
        this.orderedSorts = orderedSorts;
    }

    public int getSortSize() {
        return orderedSorts.size();
    }

    public boolean hasSort() {
        return getSortSize() > 0;
    }

    public int getLimitFrom() {
        return limitFrom;
    }

    public void setLimitFrom(int limitFrom) {
        this.limitFrom = limitFrom;
    }

    public int getLimitHowMany() {
        return limitHowMany;
    }

    public void setLimitHowMany(int limitHowMany) {
        this.limitHowMany = limitHowMany;
    }
}
