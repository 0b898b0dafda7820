/*
 * Puts one button for each sqlmarks action on the dialog's toolbar and calls the matching dialog
 * method when a button is pressed. Each button is told apart by its label. setEnabledItems
 * switches every component on the bar at once.
 */
package garvoro.ui.toolbar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

import garvoro.ui.dialog.MngSqlmarksDialog;

/**
 * The actions of the manage sqlmarks dialog, one button each.
 */
public class SqlmarksMngToolbar extends JToolBar implements ActionListener {

    private MngSqlmarksDialog dialog;

    public SqlmarksMngToolbar(MngSqlmarksDialog dialog) {
        this.dialog = dialog;
        setFloatable(false);
        // actionPerformed compares the command against these same strings, so the two lists must
        // be changed together.
        for (String text : new String[] { "New", "Edit", "Delete", "New folder", "Copy", "Move", "Up", "Down" }) {
            JButton button = dialog.getParent().getGuiFactory().createButton(text);
            button.addActionListener(this);
            add(button);
        }
    }

    /** The buttons are told apart by their text. */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("New".equals(command)) {
            dialog.insertNode();
        } else if ("Edit".equals(command)) {
            dialog.editNode();
        } else if ("Delete".equals(command)) {
            dialog.deleteNode();
        } else if ("New folder".equals(command)) {
            dialog.newFolder();
        } else if ("Copy".equals(command)) {
            dialog.copyNode();
        } else if ("Move".equals(command)) {
            dialog.moveNode();
        } else if ("Up".equals(command)) {
            dialog.mvUp();
        } else if ("Down".equals(command)) {
            dialog.mvDown();
        }
    }

    /**
     * Iterates over all child components of the bar, so anything else added to it is switched as
     * well.
     */
    public void setEnabledItems(boolean enabled) {
        for (Component button : getComponents()) {
            button.setEnabled(enabled);
        }
    }
}
