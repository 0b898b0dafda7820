package garvoro.ui.dbtree.node.userobj;

import garvoro.cmd.sql.ConnectionObject;

/**
 * User object of a database node: the database name and the connection it belongs to.
 */
public class DbUserObject extends MyUserObject {

    private final ConnectionObject conObj;
    private final String name;

    public DbUserObject(final ConnectionObject conObj, final String name) {
        this.conObj = conObj;
        this.name = name;
    }

    public ConnectionObject getConObj() {
        return conObj;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
