/*
 * Holds a Properties object together with a map of default values, and resolves every lookup
 * against the properties first and the defaults second. The defaults are built once, in the
 * constructor, and include window and panel sizes derived from the current screen size.
 * setProperties replaces only the backing Properties, so the defaults stay in place across
 * reloads.
 */
package garvoro.cmd.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import garvoro.utils.PropsConst;

class ClientProperties {

    private Properties properties;
    private Map<String, Object> defaultValues;

    public ClientProperties(Properties properties) {
        defaultValues = null;
        initDefaultValues();
        this.properties = properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * A key present in properties wins even if its value is empty. A key absent from both the
     * properties and the defaults yields null.
     */
    public Object getProperty(String propertyName) {
        if (properties.containsKey(propertyName)) {
            return properties.get(propertyName);
        }
        return defaultValues.get(propertyName);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * Values are mostly Strings, so the String casts in ApplicationSettings work. The row colour
     * is a Color object, and the log font size is whatever PropsConst.LOG_FONTSIZE holds.
     */
    private void initDefaultValues() {
        defaultValues = new HashMap<String, Object>();
        defaultValues.put("autRef", "true");
        defaultValues.put("exeMark", "false");
        defaultValues.put("dfltLmt", "200");
        defaultValues.put("dfltTab", "2");
        defaultValues.put("saveColsSttngs", "true");
        defaultValues.put("view.tables.showGrid", "true");
        defaultValues.put("view.tables.showRowColor", "true");

        defaultValues.put("view.tables.rowColor", new Color(232, 232, 232));
        defaultValues.put("view.client.lf", "metal");
        defaultValues.put("view.logs.fontSize", PropsConst.LOG_FONTSIZE);

        // Toolkit.getScreenSize throws HeadlessException when no display is available, so
        // constructing this object needs a graphical environment.
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // preferanse sekcije
        defaultValues.put(PropsConst.getLayoutWidthProps("appWindow"), Integer.toString(scrSize.width));
        defaultValues.put(PropsConst.getLayoutHeightProps("appWindow"), Integer.toString(scrSize.height));

        defaultValues.put(PropsConst.getLayoutWidthProps("dbTree"), Integer.toString(scrSize.width / 5));
        defaultValues.put(PropsConst.getLayoutHeightProps("dbTree"), Integer.toString(scrSize.height));

        // Integer arithmetic multiplies before it divides. On a 1920x1080 screen this gives an SQL
        // window of 1152x360, a tree of 384x1080, and a details tab of 1152x180.
        defaultValues.put(PropsConst.getLayoutWidthProps("sqlWindow"), Integer.toString(scrSize.width * 3 / 5));
        defaultValues.put(PropsConst.getLayoutHeightProps("sqlWindow"), Integer.toString(scrSize.height * 2 / 6));

        defaultValues.put(PropsConst.getLayoutWidthProps("tablesTab"), Integer.toString(scrSize.width * 3 / 5));
        defaultValues.put(PropsConst.getLayoutHeightProps("tablesTab"), Integer.toString(scrSize.height * 2 / 6));

        defaultValues.put(PropsConst.getLayoutWidthProps("detailsTab"), Integer.toString(scrSize.width * 3 / 5));
        defaultValues.put(PropsConst.getLayoutHeightProps("detailsTab"), Integer.toString(scrSize.height / 6));

        // pozicija
        defaultValues.put(PropsConst.getLayoutWidthProps("position"), Integer.toString(0));
        defaultValues.put(PropsConst.getLayoutHeightProps("position"), Integer.toString(0));
    }
}
