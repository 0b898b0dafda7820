package garvoro.ui.dbtree.node.userobj;

/**
 * Base class of the user objects held by the nodes of the database tree.
 */
public class MyUserObject {

    public MyUserObject() {
    }
}
