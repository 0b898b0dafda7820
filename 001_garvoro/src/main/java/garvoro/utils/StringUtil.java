package garvoro.utils;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isNullOrEmtpyString(String string) {
        return (string == null || string.trim().length() == 0);
    }

    public static boolean isNullOrEmptyCharArray(char[] chars) {
        return (chars == null || chars.length == 0);
    }

    /**
     * Null-safe equals; two nulls are equal.
     */
    public static boolean isEqualString(String first, String second) {
        return (first == null ? second == null : first.equals(second));
    }
}
