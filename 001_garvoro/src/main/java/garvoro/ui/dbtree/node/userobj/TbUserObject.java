package garvoro.ui.dbtree.node.userobj;

import garvoro.cmd.sql.ConnectionObject;

/**
 * User object of a table node: the table name, its database and connection.
 */
public class TbUserObject extends MyUserObject {

    private final String name;

    public TbUserObject(final ConnectionObject conObj, final DbUserObject dbObj, final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
