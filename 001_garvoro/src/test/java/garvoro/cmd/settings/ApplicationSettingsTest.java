/*
 * Checks how ApplicationSettings reads props/client.properties from the working directory. Each
 * test overwrites or deletes that real file, so its bytes are saved before each test and written
 * back after, which also recreates it once withoutFile has deleted it.
 */
package garvoro.cmd.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.PropsConst;

/** The settings read from props/client.properties, and the message without it. */
public class ApplicationSettingsTest {

    private final File file = new File("props/client.properties");
    private byte[] original;

    @Before
    public void keep() throws Exception {
        // readAllBytes throws when the file is absent, so every test needs props/client.properties
        // in place before it starts.
        original = Files.readAllBytes(file.toPath());
    }

    @After
    public void restore() throws Exception {
        Files.write(file.toPath(), original);
    }

    @Test
    public void anEmptyEditorFontSizeGivesTheDefault() throws Exception {
        // as PreferJDialog stores it: an empty editor font size field
        Files.write(file.toPath(), "view.areaSize=\n".getBytes("ISO-8859-1"));
        assertEquals(PropsConst.LOG_FONTSIZE, new ApplicationSettings().getAreaFontSize());
    }

    @Test
    public void withoutFile() throws Exception {
        file.delete();
        try {
            new ApplicationSettings();
            // fail throws an AssertionError, not a GarvoRoException, so the catch below does not
            // swallow it when the constructor wrongly succeeds.
            fail();
        } catch (GarvoRoException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("GarvoRo need file 'props/client.properties'"));
        }
    }
}
