package garvoro.utils;

/**
 * Constants and key names of props/client.properties.
 */
public final class PropsConst {

    /**
     * Default font size of the log views and the SQL console.
     */
    public static final int LOG_FONTSIZE = 12;

    private PropsConst() {
    }

    /**
     * Key of the saved width of a view (for "position": the x coordinate).
     */
    public static String getLayoutWidthProps(String view) {
        return "layout." + view + ".width";
    }

    /**
     * Key of the saved height of a view (for "position": the y coordinate).
     */
    public static String getLayoutHeightProps(String view) {
        return "layout." + view + ".height";
    }
}
