package garvoro.cmd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * One entry point for the XML files and the stored-password encoding.
 */
public final class CommandFasade {

    private static final CommandFasade INSTANCE = new CommandFasade();

    private CommandFasade() {
    }

    public static CommandFasade getInstance() {
        return INSTANCE;
    }

    /**
     * Parses an XML file; null when the file does not exist.
     */
    public Document parseXmlToDoc(String path) throws ParserConfigurationException, SAXException, IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    /**
     * A new empty document; the caller appends the root element.
     */
    public Document createDocument() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    public void saveDocToXml(Document doc, String path) throws GarvoRoException {
        FileUtils.saveDocToXmlFile(doc, path);
    }

    /**
     * Encodes a password for configs/psswds.properties (Base64 of its UTF-8 bytes).
     */
    public char[] encodePsswd(char[] plain) throws GarvoRoException {
        byte[] bytes = new String(plain).getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(bytes).toCharArray();
    }

    /**
     * Gives back the password that encodePsswd encoded.
     *
     * @param verbose callers pass false; the decoding does not depend on it
     */
    public String decodePsswd(boolean verbose, char[] encoded) throws GarvoRoException {
        try {
            return new String(Base64.getDecoder().decode(new String(encoded)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException iae) {
            throw new GarvoRoException("The stored password can not be decoded.");
        }
    }
}
