package garvoro.cmd.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * A key of a new table (SQLStringUtils.appendConstraint).
 */
public class Constraint {

    private String type;
    private String name;
    private List<String> columns = new ArrayList<String>();

    /**
     * @param type e.g. "PRIMARY KEY" or "UNIQUE KEY"
     * @param name may be empty
     */
    public Constraint(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The names of the key's columns, in order; add to it.
     */
    public List<String> getColumns() {
        return columns;
    }
}
