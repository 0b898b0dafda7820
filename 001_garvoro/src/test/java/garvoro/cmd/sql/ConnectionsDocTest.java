/*
 * Checks that ConnectionsDoc stores a connection's encoded password in configs/psswds.properties,
 * replaces it on a second update, and drops its key on an update with null. Both config files are
 * deleted before and after each test so that no stored connection or password carries over.
 */
package garvoro.cmd.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garvoro.TestDb;
import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileUtils;

/** A connection's password kept in configs/psswds.properties, changed and removed. */
public class ConnectionsDocTest {

    @Before
    @After
    public void resetFiles() {
        new File("configs/conn.xml").delete();
        new File("configs/psswds.properties").delete();
    }

    private static Properties passwords() throws Exception {
        return FileUtils.loadPopertiesFromFile("configs/psswds.properties", false);
    }

    @Test
    public void passwordChangedThenRemoved() throws Exception {
        ConnectionsDoc doc = new ConnectionsDoc();
        ConnectionObject a = TestDb.connectionObject("a");
        doc.insertObj(a);
        // Index 0 is the row inserted just above; the second update must replace the first, so
        // decoding yields pw2, not pw1.
        doc.updateObj(0, a, doc.encodePsswd("pw1".toCharArray()));
        doc.updateObj(0, a, doc.encodePsswd("pw2".toCharArray()));
        // Reads the file anew and decodes through CommandFasade, so this covers both the stored
        // text and the encode–decode round trip.
        assertEquals("pw2", CommandFasade.getInstance().decodePsswd(false, passwords().getProperty(a.getPsswdPropKey()).toCharArray()));
        doc.updateObj(0, a, null);
        assertFalse(passwords().containsKey(a.getPsswdPropKey()));
    }
}
