package garvoro.utils;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Static helpers; the class is never instantiated.
 */
public final class Util {

    /**
     * MySQL character sets whose names Java does not know, or knows for another table.
     */
    private static final Map<String, String> ENCODINGS = new HashMap<String, String>();

    static {
        ENCODINGS.put("utf8mb3", "utf8");
        ENCODINGS.put("utf8mb4", "utf8");
        ENCODINGS.put("latin7", "ISO-8859-13");
        ENCODINGS.put("koi8r", "KOI8-R");
        ENCODINGS.put("koi8u", "KOI8-U");
        ENCODINGS.put("ujis", "EUC-JP");
        ENCODINGS.put("eucjpms", "x-eucJP-Open");
        ENCODINGS.put("cp932", "windows-31j");
        ENCODINGS.put("ucs2", "UTF-16BE");
        ENCODINGS.put("utf16le", "UTF-16LE");
        ENCODINGS.put("macce", "x-MacCentralEurope");
        ENCODINGS.put("binary", "ISO-8859-1");
    }

    private Util() {
    }

    /**
     * Icon from a classpath resource, e.g. "images/save.png"; null when there is no such image.
     */
    public static ImageIcon createIcon(String path) {
        URL url = (path == null ? null : Util.class.getClassLoader().getResource(path));
        if (url == null) {
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * Java encoding of a MySQL collation (or character set), e.g. "utf8_general_ci" gives "utf8".
     * Null for null and for character sets Java cannot decode.
     */
    public static String getEncodingFromCollation(String collation) {
        if (collation == null) {
            return null;
        }
        String charset = collation.toLowerCase();
        if (charset.indexOf('_') > 0) {
            charset = charset.substring(0, charset.indexOf('_'));
        }
        if (ENCODINGS.containsKey(charset)) {
            return ENCODINGS.get(charset);
        }
        try {
            return Charset.isSupported(charset) ? charset : null;
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }
}
