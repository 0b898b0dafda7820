package garvoro.cmd.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garvoro.TestDb;
import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.exceptions.GarvoRoException;

/** G2 and G3: connections kept in configs/conn.xml and configs/psswds.properties, then opened. */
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

    private static String decode(String key) throws Exception {
        return CommandFasade.getInstance().decodePsswd(false, passwords().getProperty(key).toCharArray());
    }

    @Test
    public void addUpdateMoveDelete() throws Exception {
        ConnectionsDoc doc = new ConnectionsDoc();
        assertTrue(new File("configs/conn.xml").exists());
        doc.insertObj(TestDb.connectionObject("a"));
        doc.insertObj(TestDb.connectionObject("b"));

        // update with a new password
        doc.updateObj(0, TestDb.connectionObject("a"), doc.encodePsswd("pw1".toCharArray()));
        String keyA = TestDb.connectionObject("a").getPsswdPropKey();
        assertEquals("pw1", decode(keyA));

        // renamed, password kept (the dialog hands back the stored encoded text)
        ConnectionObject renamed = TestDb.connectionObject("a2");
        doc.updateObj(0, renamed, doc.getValues().get(0).getPassword());
        assertFalse(passwords().containsKey(keyA));
        assertEquals("pw1", decode(renamed.getPsswdPropKey()));

        // changed, then removed
        doc.updateObj(0, renamed, doc.encodePsswd("pw2".toCharArray()));
        assertEquals("pw2", decode(renamed.getPsswdPropKey()));
        doc.updateObj(0, renamed, null);
        assertFalse(passwords().containsKey(renamed.getPsswdPropKey()));

        doc.updateObj(1, TestDb.connectionObject("b"), doc.encodePsswd("pwb".toCharArray()));
        assertEquals(1, doc.moveObjDown(0));
        ConnectionsDoc read = new ConnectionsDoc();
        assertEquals("b", read.getValues().get(0).getAlias());
        assertEquals("a2", read.getValues().get(1).getAlias());
        assertEquals("useOldAliasMetadataBehavior", read.getValues().get(1).getAttributes().get(0).getAttrKey());
        assertEquals(0, read.moveObjUp(1));
        assertEquals("a2", new ConnectionsDoc().getValues().get(0).getAlias());

        read.deleteObj(1);
        assertEquals(1, new ConnectionsDoc().getValues().size());
        assertFalse(passwords().containsKey(TestDb.connectionObject("b").getPsswdPropKey()));
    }

    @Test
    public void connectWithStoredAndWrongPassword() throws Exception {
        ConnectionsDoc doc = new ConnectionsDoc();
        doc.insertObj(TestDb.connectionObject("ok"));
        doc.updateObj(0, TestDb.connectionObject("ok"), doc.encodePsswd(TestDb.PASSWORD.toCharArray()));
        doc.insertObj(TestDb.connectionObject("bad"));
        doc.updateObj(1, TestDb.connectionObject("bad"), doc.encodePsswd("wrong".toCharArray()));

        ConnectionObject ok = new ConnectionsDoc().getValues().get(0);
        ok.connect();
        assertFalse(ok.isConnectionClosed());
        ok.disconnect(true);
        assertTrue(ok.isConnectionClosed());

        ConnectionObject bad = new ConnectionsDoc().getValues().get(1);
        try {
            bad.connect();
            fail("connected with a wrong password");
        } catch (GarvoRoException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Access denied"));
        }
        assertNull(bad.getConnection());
    }
}
