/*
 * Builds the application's menu bar from configuration properties and runs the menu commands by
 * reflection. The property named after this class lists the menu keys. Each menu's item keys are
 * listed under "<class name>.<menu key>", and each item's own property supplies its title, action
 * command, handler method and optional tooltip and icon. Mnemonics and accelerators come from a
 * separate keyboard-shortcut property set, which must be loaded before any menu is built.
 * actionPerformed maps an item's command to a handler name and invokes that public no-argument
 * method on this object.
 */
package garvoro.ui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import garvoro.ui.dialog.PreferJDialog;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.AboutJFrame;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;
import garvoro.utils.Util;

/** This is the main menu bar on top of the frame. */
public class MainJMenu extends JMenuBar implements ActionListener {

    /** The parent frame. */
    private MainJFrame parentFrame;
    /**
     * Kept so that getSqlMarksMenu can hand the bookmarks menu to other code.
     */
    private SqlmarksMenu      sqlmrks;
    private Properties        props;
    /**
     * Maps an action command to the name of a public no-argument method of this class;
     * createMenuItem fills it and actionPerformed reads it.
     */
    private Map<String, String> actions;
    /**
     * Keyboard-shortcut properties; null until initProps runs, and while null no mnemonics or
     * accelerators are set.
     */
    private Properties          mnem = null;

    public MainJMenu(MainJFrame frame) throws GarvoRoException {
        parentFrame = frame;
        props = parentFrame.getProperties();

        actions = new HashMap<String, String>();
        // Must precede createMenu, because setMnemonic and setAccelerator read mnem.
        initProps();

        // The value lists menu keys separated by ';', so "file;edit" yields two menus in that
        // order; if the property is missing, the StringTokenizer constructor throws
        // NullPointerException.
        String val = props.getProperty(this.getClass().getName());
        StringTokenizer tkns = new StringTokenizer(val, ";");
        while (tkns.hasMoreTokens()) {
            add(createMenu(tkns.nextToken()));
        }

        sqlmrks = new SqlmarksMenu(parentFrame);
        add(sqlmrks);

        // The About menu has a label fixed in code and always comes last, after the bookmarks
        // menu.
        JMenu about = new JMenu("About");
        about.add(createMenuItem("about"));
        add(about);
    }
    
    private void initProps() {
        mnem = parentFrame.getKBSProperties();
    }

    private JMenu createMenu(String key) {
        // The menu key's own property is the menu title, while its item keys are read from "<class
        // name>.<key>".
        JMenu res = new JMenu(props.getProperty(key));
        setMnemonic(key, res);

        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getName()).append(".").append(key);

        StringTokenizer tkns = new StringTokenizer(props
                .getProperty(sb.toString()), ";");

        while (tkns.hasMoreTokens()) {
            String next = tkns.nextToken();
            if ("separator".equals(next)) {
                res.addSeparator();
                continue;
            }
            res.add(createMenuItem(next));
        }

        return res;
    }

    private JMenuItem createMenuItem(String key) {
        // The item property has the form title;action;method[;tooltip[;icon]], so "Quit;quit;quit"
        // makes an item labelled Quit whose command "quit" calls quit(); with fewer than three
        // tokens nextToken throws NoSuchElementException.
        StringTokenizer tkns = new StringTokenizer(props.getProperty(key), ";");

        // Stays null if the property has no tokens; each pass of the loop builds a new item and
        // registers its action, but only the last item is returned.
        JMenuItem res = null;
        while (tkns.hasMoreTokens()) {

            String title = tkns.nextToken();
            String act = tkns.nextToken();
            String method = tkns.nextToken();

            actions.put(act, method);

            res = new JMenuItem(title);
            setMnemonic(key, res);
            setAccelerator(key, res);
            res.setActionCommand(act);
            res.addActionListener(this);
            
            if (tkns.hasMoreTokens()) {
                res.setToolTipText(tkns.nextToken());
            }

            if (tkns.hasMoreTokens()) {
                ImageIcon icon = Util.createIcon(tkns.nextToken());
                if (icon != null) {
                    res.setIcon(icon);
                }
            }
        }

        return res;
    }

    private void setMnemonic(String key, JMenuItem jmi) {
        // Shortcut keys are the item or menu key plus a suffix, e.g. "quit.mnemonic".
        String key2 = key + ".mnemonic";

        if (mnem != null && mnem.containsKey(key2)) {
            int m = getMnemonicChar((String)mnem.get(key2));
            if (m != -1) {
                jmi.setMnemonic(m);
            }
        }
    }

    private int getMnemonicChar(String value) {
        // Yields the character code of a one-character value ("Q" gives 81) and -1 for anything
        // else, which tells the caller to skip it.
        return value == null || value.length() != 1 || StringUtil.isNullOrEmtpyString(value) ? -1 : value.charAt(0);
    }

    private void setAccelerator(String key, JMenuItem jmi) {
        String key2 = key + ".accelerator";
        if (mnem != null && mnem.containsKey(key2)) {
            // KeyStroke.getKeyStroke parses text such as "control Q" and returns null for text it
            // cannot parse.
            jmi.setAccelerator(KeyStroke.getKeyStroke((String) mnem.get(key2)));
        }
    }

    /** Manages the connections. */
    public void mngConn() {
        parentFrame.manageConnections();
    }

    /** Saves the sql window. */
    public void svCnsl() {
        parentFrame.svCnsl();
    }

    /** Loads the sql window from a file. */
    public void ldCnsl() {
        parentFrame.loadCnslFromFile();
    }

    /** Clears the sql window. */
    public void clrCnsl() {
        parentFrame.getSqlWindow().setText("");
    }

    /** Saves the details view window. */
    public void svDtls() {
        parentFrame.svDtls();
    }

    /** Clears the gui view window. */
    public void clrGView() {
        parentFrame.getLogPanel().getLogGuiView().clear();
    }

    /** Clears the sql view window. */
    public void clrSView() {
        parentFrame.getLogPanel().getLogSqlView().clear();
    }

    /** Clears the error view window. */
    public void clrEView() {
        parentFrame.getLogPanel().getLogErrView().clear();
    }

    /** Saves the results from the table. */
    public void svRsCt() {
        parentFrame.saveResultsFromTable();
    }

    /** Saves the results from the query. */
    public void svRsQr() {
        parentFrame.saveResultsFromQuery();
    }

    /** Opens the preferences dialog. */
    public void prefs() {
        new PreferJDialog(parentFrame).setVisible(true);
    }

    /** Closes the frame. */
    public void quit() {
        parentFrame.closeFrame();
    }

    /** Saves the layout of the component in the parent frame. */
    public void svLayt() {
        parentFrame.saveLayout();
    }

    /** Calls the create table action of the parent frame. */
    public void crtTbl() {
        parentFrame.crtTbl();
    }

    /** Calls the create database wizard. */
    public void crtDb() {
        parentFrame.getDbTree().openDbWizard();
    }

    /** Opens the about window. */
    public void about() {
        try {
            new AboutJFrame(parentFrame).setVisible(true);
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    public SqlmarksMenu getSqlMarksMenu() {
        return sqlmrks;
    }

    /**
     * getMethod finds only public methods, so a handler must be public or a NoSuchMethodException
     * is reported; commands not registered in actions are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String c = e.getActionCommand();

        if (actions.containsKey(c)) {
            String method = actions.get(c);
            if (method != null) {
                try {
                    Method m = this.getClass().getMethod(method, null);
                    if (m != null) {
                        m.invoke(this, null);
                    }

                } catch (NoSuchMethodException nsme) {
                    parentFrame.handleException(nsme.toString());
                } catch (InvocationTargetException ite) {
                    // An InvocationTargetException wraps whatever the handler itself threw.
                    ite.printStackTrace();
                    parentFrame.handleException(ite.toString());
                } catch (IllegalAccessException iae) {
                    parentFrame.handleException(iae.toString());
                }
            }
        }

    }

}
