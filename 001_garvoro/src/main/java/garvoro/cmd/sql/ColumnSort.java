package garvoro.cmd.sql;

/**
 * Sorting of a select by one column.
 */
public class ColumnSort {

    private String name;
    private String sortType;

    /**
     * @param sortType "ASC" or "DESC"
     */
    public ColumnSort(String name, String sortType) {
        this.name = name;
        this.sortType = sortType;
    }

    public String getName() {
        return name;
    }

    public String getSortType() {
        return sortType;
    }
}
