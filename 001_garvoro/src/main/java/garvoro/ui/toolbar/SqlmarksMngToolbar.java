package garvoro.ui.toolbar;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JToolBar;

import garvoro.ui.dialog.MngSqlmarksDialog;

/**
 * The actions of the manage sqlmarks dialog, one button each.
 */
public class SqlmarksMngToolbar extends JToolBar {

    private MngSqlmarksDialog dialog;

    public SqlmarksMngToolbar(MngSqlmarksDialog dialog) {
        this.dialog = dialog;
        setFloatable(false);
        addButton("New", dialog::insertNode);
        addButton("Edit", dialog::editNode);
        addButton("Delete", dialog::deleteNode);
        addButton("New folder", dialog::newFolder);
        addButton("Copy", dialog::copyNode);
        addButton("Move", dialog::moveNode);
        addButton("Up", dialog::mvUp);
        addButton("Down", dialog::mvDown);
    }

    private void addButton(String text, Runnable action) {
        JButton button = dialog.getParent().getGuiFactory().createButton(text);
        button.addActionListener(e -> action.run());
        add(button);
    }

    public void setEnabledItems(boolean enabled) {
        for (Component button : getComponents()) {
            button.setEnabled(enabled);
        }
    }
}
