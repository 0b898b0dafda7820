package garvoro.cmd.sql;

import java.nio.charset.Charset;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * A text cell: the bytes as they came from the server and their text.
 */
public class StringObject {

    private byte[] valueByte;
    private String value;

    /**
     * @param charsetName the encoding of the bytes; UTF-8 when null
     */
    public StringObject(byte[] bytes, String charsetName) throws GarvoRoException {
        this.valueByte = bytes;
        try {
            this.value = new String(bytes, charsetName == null ? Charset.forName("UTF-8") : Charset.forName(charsetName));
        } catch (IllegalArgumentException iae) {
            throw new GarvoRoException("Unknown encoding: " + charsetName);
        }
    }

    public byte[] getValueByte() {
        return valueByte;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
