/*
 * Holds one column of the create-table wizard through plain getters and setters that check
 * nothing; nothing here builds SQL, so how each field ends up in the statement is left to the code
 * that reads the object.
 */
package garvoro.cmd.sql.dom;

/**
 * A column definition in the create-table wizard (SQLStringUtils.appendColDef).
 */
public class CreateTableWzrdColumn {

    private String name;
    private String type;
    /**
     * Boxed rather than int so that an unset size stays null instead of reading as 0.
     */
    private Integer size;
    /**
     * Boxed as well; a new object has neither a size nor decimals.
     */
    private Integer decimals;
    private String unsigBin;
    /**
     * Both flags start false, so a new column allows null and is not auto-increment until set.
     */
    private boolean notNull;
    /**
     * Kept as the text entered, without quoting or checking.
     */
    private String defaultValue;
    private boolean autoIncrement;
    private String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The SQL type, e.g. "VARCHAR".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null for no size.
     */
    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    /**
     * Null for no decimals.
     */
    public Integer getDecimals() {
        return decimals;
    }

    public void setDecimals(Integer decimals) {
        this.decimals = decimals;
    }

    /**
     * E.g. "UNSIGNED"; "_" or null for none.
     */
    public String getUnsigBin() {
        return unsigBin;
    }

    public void setUnsigBin(String unsigBin) {
        this.unsigBin = unsigBin;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
