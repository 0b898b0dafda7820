package garvoro.ui.dbtree.node;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A tree node that offers a popup menu of its actions.
 */
public interface PopupNode {

	JPopupMenu createPopup(int x, int y);

	/**
	 * Adds an item with the given text and action to the popup and returns it.
	 */
	static JMenuItem addItem(JPopupMenu popup, String text, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(action);
		popup.add(item);
		return item;
	}
}
