package garvoro.cmd.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import garvoro.cmd.CommandFasade;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.StringUtil;

/**
 * Opens MySQL connections for a ConnectionObject. It builds a jdbc:mysql URL from the server, port
 * and extra attributes, and picks the password from the object's decoded copy or, failing that,
 * from the stored entry decoded through CommandFasade. The two entry points differ in how they
 * report failures. connect wraps SQLException in GarvoRoException, while conect lets SQLException
 * propagate. Both store the resulting Connection back into the ConnectionObject.
 */
public final class ConnectionUtils {

    private ConnectionUtils() {
    }

    /**
     * Class.forName loads the MySQL driver before DriverManager is asked for a connection. If the
     * driver class is not on the classpath, this surfaces as a GarvoRoException carrying the
     * class-not-found message.
     */
    public static void connect(ConnectionObject connObject) throws GarvoRoException {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            connObject.setConnection(DriverManager.getConnection(
                    buildConnectionString(connObject), connObject.getLogin(), decodePsswd(connObject)));
        } catch (SQLException sqle) {
            throw new GarvoRoException(sqle);
        } catch (ClassNotFoundException cnfe) {
            throw new GarvoRoException(cnfe.getMessage());
        }
    }

    /**
     * Otvara konekciju, sa dekodiranim psswd-om ako postoji
     */
    public static void conect(ConnectionObject connObject) throws GarvoRoException, SQLException {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            Connection con = null;
            // A decoded password in memory is used directly. Otherwise decodePsswd tries the
            // stored entry.
            if (connObject.hasDecodedPsswd()) {
                con = DriverManager.getConnection(
                        buildConnectionString(connObject), connObject.getLogin(), String.valueOf(connObject.getDecodedPsswd()));
            } else {
                con = DriverManager.getConnection(
                        buildConnectionString(connObject), connObject.getLogin(), decodePsswd(connObject));
            }

            connObject.setConnection(con);
        } catch (ClassNotFoundException cnfe) {
            throw new GarvoRoException(cnfe.getMessage());
        }
    }

    /**
     * The order is decoded copy first, then the entry in the password file decoded by
     * CommandFasade. When neither exists it returns null, and DriverManager receives a null
     * password.
     */
    private static String decodePsswd(ConnectionObject connObject) throws GarvoRoException {
        // decodirano
        if (!StringUtil.isNullOrEmptyCharArray(connObject.getDecodedPsswd())) {
            return new String(connObject.getDecodedPsswd());
        } // encodirano
        else if (connObject.hasPasswordForEncoding()) {
            return CommandFasade.getInstance().decodePsswd(
                    false, connObject.getPassword());
        }
        return null;
    }

    public static String buildConnectionString(ConnectionObject connObject) {
        StringBuffer connString = new StringBuffer();
        connString.append("jdbc:mysql://").append(connObject.getServer().trim()).append(":");
        connString.append(connObject.getPort().trim());
        connString.append("/?");

        connString.append("&noDatetimeStringSync=true&zeroDateTimeBehavior=convertToNull");

        if (connObject.getAttributes() != null) {

            for (ConnectionAttribute item : connObject.getAttributes()) {
                String value = item.getAttrValue();
                // Attributes with blank values are dropped. The two fixed options are skipped, so
                // user attributes cannot override or repeat them.
                if (value != null && !value.trim().equals("")) {
                    // pod uslovima ne ucitamo u listu
                    if ("noDatetimeStringSync".equals(item.getAttrKey())) {
                        continue;
                    }
                    // pod uslovima ne ucitamo u listu
                    if ("zeroDateTimeBehavior".equals(item.getAttrKey())) {
                        continue;
                    }
                    connString.append("&").append(item.getAttrKey()).append("=").append(value);
                }
            }
        }
        return connString.toString();
    }
}
