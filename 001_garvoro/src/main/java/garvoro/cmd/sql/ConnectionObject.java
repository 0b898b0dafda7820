/*
 * Holds the parameters of one database connection (alias, server, port, login, comment, extra
 * attributes) together with its open JDBC Connection and the last selected database and table.
 * Passwords are kept in two places. One is an in-memory decoded copy set after the user enters it.
 * The other is an entry in "configs/psswds.properties", stored under a key built from server,
 * login and alias. ConnectionUtils reads both when it opens the connection. Identity for equals
 * and hashCode rests on server, port and alias only, so two entries that differ only in login
 * compare equal.
 */
package garvoro.cmd.sql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.dbtree.node.userobj.MyUserObject;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.StringUtil;

/**
 * Klasa sadrzi sve parametre potrebne za spajanje na bazu.
 *
 */
public class ConnectionObject extends MyUserObject implements Cloneable {

    private String alias;
    private String server;
    private String port;
    private String login;
    private String comment;
    private List<ConnectionAttribute> attributes;
    private Connection con = null;
    /**
     * zadnja selektovana baza sa ovom konekcijom
     */
    private String lastSelectedDb = null;

    /**
     * zadnja selektovana tabela sa ovom konekcijom
     */
    private String lastSelectedTb = null;
    /**
     * dekodirani psswd
     */
    private char[] decodedPsswd = null;

    /**
     * Osnovni konstruktor klase
     *
     */
    public ConnectionObject() {
        decodedPsswd = null;
    }

    /**
     * Alias and comment are not required. Only login, server and port must be non-null and
     * non-empty.
     */
    public boolean areNcsrFieldsFilled() {
        if (login != null && login.length() > 0
                && server != null && server.length() > 0 && port != null && port.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Opens a connection only when none is held or the held one is closed. ConnectionUtils.connect
     * stores the new Connection back through setConnection.
     */
    public void connect() throws GarvoRoException, SQLException {
        if (con == null || con.isClosed()) {
            ConnectionUtils.connect(this);
        }
    }

    /**
     * Dodaje novi<tt><b> Attribute </b></tt>
     *
     * @param key
     * @param value
     */
    public final void addAttribute(String key, String value) {
        if (attributes == null) {
            attributes = new ArrayList<ConnectionAttribute>(4);
        }
        attributes.add(new ConnectionAttribute(key, value));
    }

    /**
     * Setuje listu elemenata
     *
     * @param attributes lista elemenata
     */
    public final void setAttributes(List<ConnectionAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Vraca listu<tt><b> ConnectionAttribute-a</b></tt>
     *
     * @return lista<tt><b> ConnectionAttribute-ova</b></tt>
     */
    public final List<ConnectionAttribute> getAttributes() {
        return this.attributes;
    }

    /**
     * Zatvara konekciju.
     *
     * @param removeConn da li da odstrani konekciju ili samo da zatvori
     *
     * @exception SQLException
     */
    public final void disconnect(boolean removeConn) throws SQLException {
        // With removeConn false, the closed Connection is kept. isConnected then stays true while
        // isConnectionClosed is true, and connect will reopen it.
        if (this.con != null) {
            this.con.close();
            if (removeConn) {
                setDecodedPsswd(null);
                this.con = null;
            }
        }
    }

    /**
     * Ovo vraca enkodirani oblik psswd-a
     */
    public final char[] getPassword() {
        // Returns the stored form of the password from the password file, under getPsswdPropKey. A
        // missing file, a missing key or an IOException all give an empty array rather than null.
        try {
            Properties psswd = FileUtils.loadPopertiesFromFile("configs/psswds.properties", false);
            String psswdKey = getPsswdPropKey();
            if (psswd != null && psswdKey != null && psswd.containsKey(psswdKey)) {
                return ((String) psswd.get(psswdKey)).toCharArray();
            }
        } catch (IOException ioexc) {
        }
        return new char[0];
    }

    /**
     * Passes true as the loader's second argument, unlike the readers above. Any IOException
     * counts as having no stored password.
     */
    public final boolean hasPasswordForEncoding() {
        try {
            Properties psswd = FileUtils.loadPopertiesFromFile("configs/psswds.properties", true);
            if (psswd == null || getPsswdPropKey() == null || !psswd.containsKey(getPsswdPropKey())) {
                return false;
            }
            return true;
        } catch (IOException ioexc) {
            return false;
        }
    }

    public final char[] getPasswordFromFile() {
        try {
            Properties psswd = FileUtils.loadPopertiesFromFile("configs/psswds.properties", false);
            String psswdKey = getPsswdPropKey();
            if (psswd != null && psswdKey != null && psswd.containsKey(psswdKey)) {
                return ((String) psswd.get(psswdKey)).toCharArray();
            }
        } catch (IOException ioexc) {
        }
        return new char[0];
    }

    /**
     * Joins server, login and alias with dots, adding a dot after each part whenever text has been
     * collected so far. "db1", "root", "main" gives "db1.root.main". A null server with login
     * "root" and alias "main" gives "root.main". Server "db1" with null login and alias gives
     * "db1..". All three null gives null. Port is not part of the key, so renaming server, login
     * or alias moves the password entry.
     */
    public final String getPsswdPropKey() {
        StringBuffer propKey = new StringBuffer();
        propKey.append(getServer() == null ? "" : getServer());
        if (propKey.length() > 0) {
            propKey.append(".");
        }
        propKey.append(getLogin() == null ? "" : getLogin());
        if (propKey.length() > 0) {
            propKey.append(".");
        }
        propKey.append(getAlias() == null ? "" : getAlias());

        return (propKey.length() > 0 ? propKey.toString() : null);
    }

    /**
     * Vraca trenutni naziv ove konekcije. Ako je alias prazan vraca kombinaciju
     * server-port-login, inace vraca alias
     *
     * @return string
     */
    public final String getCurrentName() {
        // A null or blank alias falls back to server.port.login, and null parts print as "null".
        // For example, server "h", port "3306" and null login give "h.3306.null".
        StringBuffer strBuffer = new StringBuffer();
        if (getAlias() == null || "".equals(getAlias().trim())) {
            strBuffer.append(getServer()).append(".").append(getPort()).append(".").append(getLogin());
        } else {
            strBuffer.append(getAlias());
        }
        return strBuffer.toString();
    }

    /**
     * Kloniranje ove konekcije gde se kopiraju samo podaci konkretne
     * konekcije, a ne i Connection objekat
     */
    @Override
    public final Object clone() {
        // The open Connection is not copied. The attributes list and the decoded password array
        // are shared by reference with the original, so changing either through the clone also
        // changes the original.
        ConnectionObject clone = new ConnectionObject();
        clone.setAlias(this.getAlias());
        clone.setAttributes(this.getAttributes());
        clone.setComment(this.getComment());
        clone.setLogin(this.getLogin());
        clone.setPort(this.getPort());
        clone.setServer(this.getServer());
        clone.decodedPsswd = decodedPsswd;
        clone.lastSelectedDb = lastSelectedDb;
        clone.lastSelectedTb = lastSelectedTb;
        return clone;
    }

    /**
     * @see java.lang.Object#toString
     * @return ime objekta
     */
    @Override
    public final String toString() {
        return getCurrentName();
    }

    public final boolean isConnectionClosed() throws SQLException {
        return (con == null || con.isClosed());
    }

    /**
     * True whenever a Connection object is held, even a closed one. Use isConnectionClosed to know
     * whether it is usable.
     */
    public final boolean isConnected() {
        return (con != null);
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so equal objects get equal hashes. Null fields
        // contribute the text "null".
        return (getServer() + "." + getPort() + "." + getAlias()).hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ConnectionObject)) {
            return false;
        }
        ConnectionObject connObj = (ConnectionObject) obj;
        return (StringUtil.isEqualString(getServer(), connObj.getServer()))
                && (StringUtil.isEqualString(getPort(), connObj.getPort()))
                && (StringUtil.isEqualString(getAlias(), connObj.getAlias()));
    }

    /**
     * Setuje alias promenljivu.
     *
     * @param alias
     */
    public final void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Dohvata alias promenljivu.
     */
    public final String getAlias() {
        return this.alias;
    }

    /**
     * Setuje server promenljivu.
     *
     * @param server
     */
    public final void setServer(String server) {
        this.server = server;
    }

    /**
     * Vraca server promenljivu.
     */
    public final String getServer() {
        return server;
    }

    /**
     * Setuje promenljivu port
     *
     * @param port
     */
    public final void setPort(String port) {
        this.port = port;
    }

    /**
     * Dohvata promenljivu port
     */
    public final String getPort() {
        return this.port;
    }

    /**
     * Setuje vrednost promenljive login.
     *
     * @param login
     */
    public final void setLogin(String login) {
        this.login = login;
    }

    /**
     * Dohvata vrednost login promenljive
     */
    public final String getLogin() {
        return this.login;
    }

    /**
     * Setuje Connection objekat.
     *
     * @param con
     *
     * @see Connection
     */
    public final void setConnection(Connection con) {
        this.con = con;
    }

    /**
     * Vraca Connection objekat.
     */
    public final Connection getConnection() {
        return this.con;
    }

    public final String getLastSelectedDb() {
        return lastSelectedDb;
    }

    public final void setLastSelectedDb(String lastSelectedDb) {
        this.lastSelectedDb = lastSelectedDb;
    }

    public final String getLastSelectedTb() {
        return lastSelectedTb;
    }

    public final void setLastSelectedTb(String lastSelectedTb) {
        this.lastSelectedTb = lastSelectedTb;
    }

    public final void setLastSelected(String dbName, String tbName) {
        this.lastSelectedDb = dbName;
        this.lastSelectedTb = tbName;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final String getComment() {
        return this.comment;
    }

    public final void setDecodedPsswd(char[] decodedPsswd) {
        this.decodedPsswd = decodedPsswd;
    }

    /**
     * An empty array is reported as null, so callers only need to test for null.
     */
    protected final char[] getDecodedPsswd() {
        if (StringUtil.isNullOrEmptyCharArray(decodedPsswd)) {
            return null;
        }
        return decodedPsswd;
    }

    public final boolean hasDecodedPsswd() {
        return (!StringUtil.isNullOrEmptyCharArray(getDecodedPsswd()));
    }
}
