package garvoro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import garvoro.cmd.sql.ConnectionObject;

/** Shared test fixture: the MariaDB that .ci/run starts, reached through system properties. */
public final class TestDb {

    public static final String HOST = System.getProperty("db.host", "127.0.0.1");
    public static final String PORT = System.getProperty("db.port", "3306");
    public static final String USER = System.getProperty("db.user", "garvoro");
    public static final String PASSWORD = System.getProperty("db.password", "garvoro");

    private TestDb() {
    }

    /** A connection object as the connections dialog makes it, with the attribute the README names. */
    public static ConnectionObject connectionObject(String alias) {
        ConnectionObject con = new ConnectionObject();
        con.setAlias(alias);
        con.setServer(HOST);
        con.setPort(PORT);
        con.setLogin(USER);
        con.addAttribute("useOldAliasMetadataBehavior", "true");
        return con;
    }

    /** A plain JDBC connection for setting up and checking data. */
    public static Connection jdbc() throws SQLException {
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
        return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/?useSSL=false&useOldAliasMetadataBehavior=true", USER, PASSWORD);
    }

    /** The first column of the query's first row, or null. */
    public static String value(String sql) throws SQLException {
        try (Connection c = jdbc(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs each statement on a fresh connection. */
    public static void exec(String... sqls) throws SQLException {
        try (Connection c = jdbc(); Statement st = c.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }
}
