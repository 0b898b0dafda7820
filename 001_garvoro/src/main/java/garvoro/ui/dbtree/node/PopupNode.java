package garvoro.ui.dbtree.node;

import javax.swing.JPopupMenu;

/**
 * A tree node that offers a popup menu of its actions.
 */
public interface PopupNode {

	JPopupMenu createPopup(int x, int y);
}
