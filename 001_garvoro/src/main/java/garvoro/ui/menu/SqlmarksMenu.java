/*
 * Provides a menu with fixed command items followed by a tree of saved SQL bookmarks read from
 * configs/sqlmarks.xml. FOLDER elements become submenus, and ITEM elements become items whose
 * label maps to their SQL text in itemMap. Choosing a bookmark appends that SQL to the SQL window
 * and selects it, and it also executes the SQL if the application setting asks for it. Edits
 * arrive as a tree. updateChanges turns the tree into a new DOM document, writes the document to
 * the same file, then reload rebuilds the menu and the maps from that file. The parsed document is
 * shared with the add and manage dialogs.
 */
package garvoro.ui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.ParserConfigurationException;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.sql.SqlmarkObject;
import garvoro.ui.dialog.AddSqlmarksDialog;
import garvoro.ui.dialog.MngSqlmarksDialog;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.SqlJTextArea;
import garvoro.utils.UiUtils;
import garvoro.utils.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SqlmarksMenu extends JMenu implements ActionListener {

    /**
     * Name of the root element that updateDocument writes.
     */
    public static final String SQLMARKS = "SQLMARKS";

    /** The parent frame. */
    private MainJFrame parent;
    /**
     * Maps a bookmark label to its SQL text; because it is keyed by label, a repeated label keeps
     * only the last value, and isUsedName checks it.
     */
    private Map<String, String>     itemMap;
    /**
     * Action command to handler-method name, for the fixed items only.
     */
    private Map<String, String>     actions;
    /**
     * DOM of the bookmarks, handed to the dialogs; reload and updateDocument replace it.
     */
    private Document         doc;
    private Element          root;

    public SqlmarksMenu(MainJFrame frame) throws GarvoRoException {
        setText(UiUtils.getTitle(this.getClass().getName()));
        parent = frame;
        // Builds the whole menu, so the constructor fails with GarvoRoException if the bookmark
        // file cannot be loaded.
        reload();
    }

    public void actionPerformed(ActionEvent e) {
        JMenuItem jmi = (JMenuItem) e.getSource();

        // Only fixed items have a registered command; any other item is handled as a bookmark.
        if (actions.containsKey(jmi.getActionCommand())) {
            String method = actions.get(jmi.getActionCommand());
            if (method != null) {
                try {
                    Method m = this.getClass().getMethod(method, null);
                    if (m != null) {
                        m.invoke(this, null);
                    }

                } catch (NoSuchMethodException nsme) {
                    parent.handleException(nsme.toString());
                } catch (InvocationTargetException ite) {
                    ite.printStackTrace();
                    parent.handleException(ite.toString());
                } catch (IllegalAccessException iae) {
                    parent.handleException(iae.toString());
                }
            }
        } else {

            // Bookmarks are only inserted while a connection is open.
            if (parent.getCurrentConnection() == null) {
                parent.handleException("Connection does not exists.");
                return;
            }

            ((JTextArea) parent.getSqlWindow()).append("\n");

            String text = itemMap.get(jmi.getText());

            if (!((JTextArea) parent.getSqlWindow()).hasFocus()) {
                ((JTextArea) parent.getSqlWindow()).requestFocus();
            }

            // Measured after the newline, so the selection covers only the bookmark: with "abc"
            // plus the newline, start is 4, and appending "select 1" selects 4 to 12.
            int start = parent.getSqlWindow().getText().length();

            ((JTextArea) parent.getSqlWindow()).append(text);

            ((SqlJTextArea) parent.getSqlWindow()).select(start, parent.getSqlWindow()
                    .getText().length());

            // When the setting is on, the inserted SQL is executed immediately.
            if (parent.getApplicationSettings().executeMark()) {
                parent.getSqlWindow().executeQuery();
            }

        }

    }

    /**
     * Any failure, parsing included, reaches callers as a GarvoRoException carrying only the
     * message.
     */
    private void loadBkmrk() throws GarvoRoException {
        try {
            doc = CommandFasade.getInstance().parseXmlToDoc(
                    "configs/sqlmarks.xml");
            root = doc.getDocumentElement();
            loadBkmrks(root);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GarvoRoException(e.getMessage());
        }
    }

    /**
     * Only child nodes named FOLDER or ITEM are handled, so other nodes such as whitespace text
     * are skipped; top-level entries go directly onto this menu, below the fixed items.
     */
    public void loadBkmrks(Node rt) {
        NodeList nl = rt.getChildNodes();
        for (int idx = 0; idx < nl.getLength(); idx++) {
            Node node = nl.item(idx);

            if ("FOLDER".equals(node.getNodeName())) {
                processFolder(node, this);
            } else if ("ITEM".equals(node.getNodeName())) {
                processItem(node, this);
            }

        }
    }

    private void processFolder(Node node, JMenu menu) {
        NamedNodeMap map = node.getAttributes();
        // The id attribute is required, because getNamedItem returns null when it is absent and
        // the next call then throws NullPointerException.
        String id = map.getNamedItem("id").getNodeValue();
        JMenu mnu = addMenu(id, menu);
        addChildren(node, mnu);
    }

    /**
     * Recursion between this method and processFolder makes the submenu nesting match the XML
     * nesting.
     */
    private void addChildren(Node node, JMenu menu) {
        NodeList nl = node.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            Node file = nl.item(i);

            if ("FOLDER".equals(file.getNodeName())) {
                processFolder(file, menu);
            } else if ("ITEM".equals(file.getNodeName())) {
                processItem(file, menu);

            }
        }
    }

    private void processItem(Node node, JMenu menu) {
        Element e = (Element) node;
        String id = e.getAttribute("id");
        // The val attribute holds the SQL that is inserted when the item is chosen.
        String v = e.getAttribute("val");
        menu.add(createMenuItem(id, v));
    }

    public JMenu addMenu(String key, JMenu parent) {
        JMenu newMnu = new JMenu(key);
        parent.add(newMnu);

        return newMnu;
    }

    public JMenuItem createMenuItem(String key, String value) {
        JMenuItem jmi = new JMenuItem(key);
        jmi.addActionListener(this);

        // Records the label-to-SQL pair that actionPerformed later looks up by the item's text.
        itemMap.put(key, value);

        return jmi;

    }

    public void addSqlmark() {
        new AddSqlmarksDialog(getParentFrame(), doc).setVisible(true);
    }
    
    public boolean isUsedName(String name) {
        return itemMap.containsKey(name);
    }
    
    public MainJFrame getParentFrame() {
        return parent;
    }

    public void manageSqlmarks() {
        new MngSqlmarksDialog(getParentFrame(), doc).setVisible(true);
    }

    public void reload() throws GarvoRoException {
        // Fresh maps and removeAll drop every old entry, so deleted bookmarks disappear from the
        // rebuilt menu.
        itemMap = new HashMap<String, String>();
        actions = new HashMap<String, String>();
        doc = null;
        removeAll();
        String val = parent.getProperty(this.getClass().getName());
        StringTokenizer tkns = new StringTokenizer(val, ";");
        while (tkns.hasMoreTokens()) {
            String next = tkns.nextToken();
            if ("separator".equals(next)) {
                addSeparator();
                continue;
            }
            add(createItem(next));
        }
        // Loaded after the fixed items so the bookmarks appear below them.
        loadBkmrk();
        repaint();
    }

    private JMenuItem createItem(String key) {
        // The format here is title;action;method[;icon], with no tooltip slot, unlike the main
        // menu bar.
        StringTokenizer tkns = new StringTokenizer(parent.getProperty(key), ";");

        JMenuItem res = null;
        while (tkns.hasMoreTokens()) {

            String title = tkns.nextToken();
            String act = tkns.nextToken();
            String method = tkns.nextToken();

            res = new JMenuItem(title);
            res.setActionCommand(act);
            res.addActionListener(this);
            if (tkns.hasMoreTokens()) {
                res.setIcon(Util.createIcon(tkns.nextToken()));
            }
            
            actions.put(act, method);

        }

        return res;
    }

    public void updateDocument(DefaultMutableTreeNode root)
            throws GarvoRoException {
        try {
            // Replaces doc in memory only; nothing reaches the file until writeToXml.
            doc = CommandFasade.getInstance().createDocument();

            Element sqlmr = doc.createElement(SQLMARKS);
            addElements(sqlmr, root);
            doc.appendChild(sqlmr);

        } catch (ParserConfigurationException e) {
            throw new GarvoRoException(e.toString());
        }
    }

    public void addElements(Element parent, DefaultMutableTreeNode treeRoot) {
        Enumeration childs = treeRoot.children();

        while (childs.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) childs
                    .nextElement();

            // getAllowsChildren tells folders from items: a folder's user object must be a String
            // and an item's a SqlmarkObject, otherwise a ClassCastException follows; desc is
            // written even though loading never reads it.
            if (child.getAllowsChildren()) {
                Element element = doc.createElement("FOLDER");
                element.setAttribute("id", (String) child.getUserObject());
                parent.appendChild(element);
                addElements(element, child);

            } else {
                Element element = doc.createElement("ITEM");
                SqlmarkObject so = (SqlmarkObject) child.getUserObject();

                element.setAttribute("id", so.getName());
                element.setAttribute("val", so.getValue());
                element.setAttribute("desc", so.getDesc());
                parent.appendChild(element);

            }

        }
    }

    public void writeToXml() throws GarvoRoException {
        // Writes to the path that loadBkmrk reads, so the next reload sees these changes.
        CommandFasade.getInstance().saveDocToXml(doc,
                "configs/sqlmarks.xml");
    }

    public void updateChanges(DefaultMutableTreeNode root)
            throws GarvoRoException {

        // The order matters: build the document, save it, then reload so the menu reflects exactly
        // what was written.
        updateDocument(root);

        writeToXml();

        reload();
    }

    public Document getDocument() {
        return doc;
    }

}
