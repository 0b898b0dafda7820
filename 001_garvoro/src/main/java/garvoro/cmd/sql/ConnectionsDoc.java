/*
 * Keeps the list of saved connections in step with "configs/conn.xml", plus their password entries
 * in "configs/psswds.properties". Construction parses the XML, turning each ITEM element into a
 * ConnectionObject and each nested ATRIBUTE element into one of its attributes. If the file yields
 * no document, it writes an empty CONNECTIONS file instead. Every change to the list (move,
 * insert, update, delete) is followed by updateDocument, which rebuilds the whole XML from the
 * list and saves it.
 */
package garvoro.cmd.sql;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.exceptions.GarvoRoException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConnectionsDoc {

    private Document doc;
    private List<ConnectionObject> conns;

    public ConnectionsDoc() throws GarvoRoException {
        loadConn();
    }

    public ConnectionsDoc(List<ConnectionObject> conns) {
        this.conns = conns;
    }

    public List<ConnectionObject> getValues() {
        return conns;
    }

    /**
     * A null result from parsing is treated as a missing file. An empty CONNECTIONS root is
     * written so the next start finds a file.
     */
    private void loadConn() throws GarvoRoException {
        try {
            doc = CommandFasade.getInstance().parseXmlToDoc("configs/conn.xml");
            if (doc != null) {
                loadElements(doc.getDocumentElement());
            } else {
                doc = CommandFasade.getInstance().createDocument();
                doc.appendChild(doc.createElement("CONNECTIONS"));
                FileUtils.saveDocToXmlFile(doc, "configs/conn.xml");
            }
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            throw new GarvoRoException(pce.getMessage());
        } catch (Exception exc) {
            exc.printStackTrace();
            throw new GarvoRoException(exc.getMessage());
        }
    }

    /**
     * Only direct children named ITEM are read. If there are none, conns stays null and getValues
     * returns null.
     */
    private void loadElements(Node rootElem) {
        NodeList childs = rootElem.getChildNodes();
        for (int index = 0; index < childs.getLength(); index++) {
            Node item = childs.item(index);
            if ("ITEM".equals(item.getNodeName())) {
                processItem(item);
            }
        }
    }

    /**
     * DOM getAttribute returns "" for an absent attribute, so missing fields load as empty strings
     * rather than null.
     */
    private void processItem(Node item) {
        Element itemElement = (Element) item;
        ConnectionObject itemObject = new ConnectionObject();
        itemObject.setAlias(itemElement.getAttribute("alias"));
        itemObject.setServer(itemElement.getAttribute("server"));
        itemObject.setPort(itemElement.getAttribute("port"));
        itemObject.setLogin(itemElement.getAttribute("login"));
        itemObject.setComment(itemElement.getAttribute("comment"));

        if (item.hasChildNodes()) {
            NodeList childs = item.getChildNodes();
            for (int index = 0; index < childs.getLength(); index++) {
                Node childItem = childs.item(index);
                if ("ATRIBUTE".equals(childItem.getNodeName())) {
                    processAtribute(itemObject, childItem);
                }
            }
        }
        if (conns == null) {
            conns = new ArrayList<ConnectionObject>();
        }
        conns.add(itemObject);
    }

    private void processAtribute(ConnectionObject object, Node child) {
        Element element = (Element) child;
        object.addAttribute(element.getAttribute("propertyName"), element.getAttribute("propertyValue"));
    }

    /**
     * Needs 1 <= current < size. For example, [A,B,C] with current 2 becomes [A,C,B] and returns
     * 1. Index 0 fails on get(-1).
     */
    public int moveObjUp(int current) throws GarvoRoException {
        // premestanje dva slota iz liste
        ConnectionObject temp = conns.get(current);
        conns.set(current, conns.get(current - 1));
        conns.set(current - 1, temp);
        // updejtujemo dokument
        updateDocument();
        // vracamo novi index objekta
        return current - 1;
    }

    /**
     * Needs 0 <= current < size-1. For example, [A,B,C] with current 0 becomes [B,A,C] and returns
     * 1.
     */
    public int moveObjDown(int current) throws GarvoRoException {
        // premestanje dva slota iz liste
        ConnectionObject temp = conns.get(current);
        conns.set(current, conns.get(current + 1));
        conns.set(current + 1, temp);

        // updejtujemo dokument
        updateDocument();
        // vracamo novi index objekta
        return current + 1;
    }

    public void insertObj(ConnectionObject object) throws GarvoRoException {
        if (conns == null) {
            conns = new ArrayList<ConnectionObject>();
        }
        conns.add(object);

        updateDocument();
    }

    /**
     * The old password key is read before the fields are overwritten, because the key depends on
     * server, login and alias. Renaming login "root" to "admin" moves the entry from
     * "db1.root.main" to "db1.admin.main". An empty or null password removes the stored entry
     * without adding a new one.
     */
    public void updateObj(int current, ConnectionObject object, char[] password) throws GarvoRoException {
        ConnectionObject oldObj = getValues().get(current);
        String oldPsswdPropKey = oldObj.getPsswdPropKey();

        oldObj.setAlias(object.getAlias());
        oldObj.setServer(object.getServer());
        oldObj.setPort(object.getPort());
        oldObj.setLogin(object.getLogin());
        oldObj.setComment(object.getComment());
        String psswdPropKey = object.getPsswdPropKey();
        oldObj.setAttributes(object.getAttributes());

        Properties psswd = null;
        try {
            psswd = FileUtils.loadPopertiesFromFile("configs/psswds.properties", true);
            // brise staru vrednost psswd-a
            psswd.remove(oldPsswdPropKey);
        } catch (FileNotFoundException nfe) {
            psswd = new Properties();
        } catch (IOException ioexc) {
            throw new GarvoRoException(ioexc.getMessage());
        }

        // sada jos samo postavi vrednost psswd property-ja
        if (password != null && password.length > 0) {
            psswd.put(psswdPropKey, String.valueOf(password));
        }

        FileUtils.storePropertiesToFile(psswd, "configs/psswds.properties");
        updateDocument();
    }

    /**
     * get throws for an out-of-range index before the null check is reached. The password entry is
     * removed while the object is still available to build its key.
     */
    public void deleteObj(int current) throws GarvoRoException {
        ConnectionObject object = getValues().get(current);
        if (object != null) {
            removePsswd(object.getPsswdPropKey());
            getValues().remove(current);
        } else {
            throw new GarvoRoException("Problems by deleting object.");
        }

        updateDocument();
    }

    /**
     * The file is rewritten only when the key is present. A missing file means there is nothing to
     * remove.
     */
    private void removePsswd(String psswdPropKey) throws GarvoRoException {
        try {
            Properties props = FileUtils.loadPopertiesFromFile("configs/psswds.properties", true);
            if (props.containsKey(psswdPropKey)) {
                props.remove(psswdPropKey);
                FileUtils.storePropertiesToFile(props, "configs/psswds.properties");
            }

        } catch (FileNotFoundException exc) {
            // no password file, so no password to remove
        } catch (IOException exc) {
            throw new GarvoRoException(exc.getMessage());
        }

    }

    /**
     * The doc field is replaced before addElements runs, because addElements creates its elements
     * from that field.
     */
    public void updateDocument() throws GarvoRoException {
        try {
            doc = CommandFasade.getInstance().createDocument();
            Element rootElement = doc.createElement("CONNECTIONS");

            addElements(rootElement);
            doc.appendChild(rootElement);
            FileUtils.saveDocToXmlFile(doc, "configs/conn.xml");

        } catch (ParserConfigurationException pce) {
            throw new GarvoRoException(pce.toString());
        }
    }

    private void addElements(Element rootElement) {

        for (int index = 0; index < conns.size(); index++) {
            Element item = doc.createElement("ITEM");
            ConnectionObject sqlItem = conns.get(index);

            item.setAttribute("alias", sqlItem.getAlias());
            item.setAttribute("server", sqlItem.getServer());
            item.setAttribute("port", sqlItem.getPort());
            item.setAttribute("login", sqlItem.getLogin());

            item.setAttribute("comment", sqlItem.getComment());

            if (sqlItem.getAttributes() != null && sqlItem.getAttributes().size() != 0) {
                // A fresh ATRIBUTE element is created after each one is appended, so every
                // attribute gets its own element. The element left over after the last attribute
                // is never attached.
                Element attribute = doc.createElement("ATRIBUTE");

                for (ConnectionAttribute connAttribute : sqlItem.getAttributes()) {
                    attribute.setAttribute("propertyName", connAttribute.getAttrKey());
                    attribute.setAttribute("propertyValue", connAttribute.getAttrValue());
                    item.appendChild(attribute);
                    attribute = doc.createElement("ATRIBUTE");
                }
            }
            rootElement.appendChild(item);
        }
    }

    /**
     * Delegates to CommandFasade. The result is the stored form that updateObj expects for its
     * password argument.
     */
    public char[] encodePsswd(char[] psswd) throws GarvoRoException {
        return CommandFasade.getInstance().encodePsswd(psswd);
    }
}
