/*
 * Reads the client settings file "props/client.properties" once, at construction, and wraps it in
 * a ClientProperties so that keys missing from the file fall back to built-in defaults. The typed
 * getters turn the stored values into ints and booleans, each with its own rule for absent or
 * malformed values. Layout sizes are looked up under keys built by PropsConst from a view name.
 * setProperties swaps the backing Properties without rereading the file, so later getters see the
 * new values.
 */
package garvoro.cmd.settings;

import java.io.IOException;
import java.util.Properties;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Msg;
import garvoro.utils.PropsConst;
import garvoro.utils.StringUtil;

public class ApplicationSettings {

    private ClientProperties clientProperties;

    public ApplicationSettings() throws GarvoRoException {
        initProperties();
    }

    /**
     * Any IOException from loading is turned into a GarvoRoException naming the missing file, so
     * constructing this object fails when the file cannot be read.
     */
    private void initProperties() throws GarvoRoException {
        try {
            Properties props = FileUtils.loadPopertiesFromFile("props/client.properties", false);
            clientProperties = new ClientProperties(props);
        } catch (IOException exc) {
            throw new GarvoRoException(Msg.getMessage("GarvoRo need file '#' to work properly.\nYou can download it on garvoro web page (downloads.example).", "props/client.properties"));
        }
    }

    public ClientProperties getClientProperties() {
        return clientProperties;
    }

    /**
     * Only use this for keys whose value is a String, because the cast fails on any non-String
     * value, such as the Color default stored for the table row colour.
     */
    public String getProperty(String key) {
        return (String) clientProperties.getProperty(key);
    }

    public void setProperties(Properties properties) {
        clientProperties.setProperties(properties);
    }

    /**
     * The value may be an Integer or a String, depending on whether it comes from a default or
     * from the file, so both are handled. Any other type gives 0, and a non-numeric String throws
     * NumberFormatException.
     */
    public final int getLogFontSize() {
        Object o = clientProperties.getProperty("view.logs.fontSize");
        int fontSize = 0;

        if (o instanceof Integer) {
            fontSize = ((Integer) o).intValue();
        } else if (o instanceof String) {
            fontSize = Integer.parseInt((String) o);
        }
        return fontSize;
    }

    public String getViewLookAndFeel() {
        return (String) clientProperties.getProperty("view.client.lf");
    }

    public String getLayoutWidth(String viewName) {
        return (String) clientProperties.getProperty(PropsConst.getLayoutWidthProps(viewName));
    }

    public String getLayoutHeight(String viewName) {
        return (String) clientProperties.getProperty(PropsConst.getLayoutHeightProps(viewName));
    }

    /**
     * The key has the default "2", so an absent key yields 2. A value that does not parse, such as
     * "x", yields 1.
     */
    public int getDefaultTab() {
        int def = 1;
        if (clientProperties.getProperty("dfltTab") != null) {
            String dfltTab = (String) clientProperties.getProperty("dfltTab");
            try {
                def = Integer.parseInt(dfltTab);
            } catch (NumberFormatException nfe) {
                def = 1;
            }
        }
        return def;
    }

    /**
     * These flags are true only for the exact lowercase string "true". "TRUE" or " true" read as
     * false.
     */
    public boolean executeMark() {
        return "true".equals(clientProperties.getProperty("exeMark"));
    }

    public boolean showTableRowColor() {
        return "true".equals(getClientProperties().getProperty("view.tables.showRowColor"));
    }

    public boolean showGrid() {
        return "true".equals(clientProperties.getProperty("view.tables.showGrid"));
    }

    public boolean hasAutomaticRefresh() {
        return "true".equals(getClientProperties().getProperty("autRef"));
    }

    public boolean keepColsSettings() {
        return "true".equals(getClientProperties().getProperty("saveColsSttngs"));
    }

    /**
     * The default "200" applies when the key is absent. A non-numeric stored value throws
     * NumberFormatException, because nothing here catches it.
     */
    public int getDefaultLimit() {
        return Integer.valueOf((String) getClientProperties().getProperty("dfltLmt"));
    }

    // logovi kolone

    public int getSql1Col() {
        return parseIntProperty("log.sql1col", 0);
    }

    public int getSql2Col() {
        return parseIntProperty("log.sql2col", 0);
    }

    public int getSql3Col() {
        return parseIntProperty("log.sql3col", 0);
    }

    public int getLog1Col() {
        return parseIntProperty("log.log1col", 1);
    }

    public int getLog2Col() {
        return parseIntProperty("log.log2col", 2);
    }

    /**
     * A value is accepted only in the range 0 to 3. For example, "5" falls back to dfltCol, while
     * "abc" throws NumberFormatException. Null or empty input also gives dfltCol.
     */
    private int parseIntProperty(String key, int dfltCol) {
        String intProp = (String) getClientProperties().getProperty(key);
        if (!StringUtil.isNullOrEmtpyString(intProp)) {
            int col = Integer.parseInt(intProp);
            if (0 <= col && col <= 3) {
                return col;
            }
        }
        return dfltCol;
    }

    public int getLog3Col() {
        return parseIntProperty("log.log3col", 3);
    }

    /**
     * An absent key makes the section visible. Otherwise Boolean.valueOf matches "true" ignoring
     * case, so "yes" means hidden.
     */
    public boolean isLogVisible() {
        String isLogVisible = (String) getClientProperties().getProperty("log.logVisible");
        if (isLogVisible == null) {
            return true;
        }
        return Boolean.valueOf(isLogVisible);
    }

    public boolean isErrVisible() {
        String isErrVisible = (String) getClientProperties().getProperty("log.errVisible");
        if (isErrVisible == null) {
            return true;
        }
        return Boolean.valueOf(isErrVisible);
    }

    public boolean isTextVisible() {
        String isTextVisible = (String) getClientProperties().getProperty("log.textVisible");
        if (isTextVisible == null) {
            return true;
        }
        return Boolean.valueOf(isTextVisible);
    }

    public boolean isSqlVisible() {
        String isSqlVisible = (String) getClientProperties().getProperty("log.sqlVisible");
        if (isSqlVisible == null) {
            return true;
        }
        return Boolean.valueOf(isSqlVisible);
    }

    /**
     * "view.areaSize" has no entry in the defaults map, so a missing or empty value returns
     * PropsConst.LOG_FONTSIZE directly. A value of another type gives 0.
     */
    public final int getAreaFontSize() {
        Object o = clientProperties.getProperty("view.areaSize");
        if (o == null || "".equals(o)) {
            return PropsConst.LOG_FONTSIZE;
        }

        int fontSize = 0;
        if (o instanceof Integer) {
            fontSize = ((Integer) o).intValue();
        } else if (o instanceof String) {
            fontSize = Integer.parseInt((String) o);
        }
        return fontSize;
    }
}
