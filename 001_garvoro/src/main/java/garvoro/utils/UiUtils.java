package garvoro.utils;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.UIManager;

import garvoro.cmd.sql.ComboItem;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * Swing helpers whose texts come from the program's resource bundle "garvoro".
 */
public final class UiUtils {

    private UiUtils() {
    }

    private static String getText(String key) {
        return ResourceBundle.getBundle("garvoro").getString(key);
    }

    public static JLabel createLabel(String key) {
        return new JLabel(getText(key));
    }

    /**
     * Button with the text of key and the image of iconPath; without the image when there is none.
     */
    public static JButton createButton(String iconPath, String key) {
        JButton button = new JButton(getText(key));
        ImageIcon icon = Util.createIcon(iconPath);
        if (icon != null) {
            button.setIcon(icon);
        }
        return button;
    }

    /**
     * True when this Java offers the look and feel: metal, motif, nimbus, gtk, windows or
     * "windows classic".
     */
    public static boolean isSupportedLF(String name) {
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            String lfName = info.getName().toLowerCase().replace("cde/", "").replace("+", "");
            if (lfName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combo with exactly the given items, in their order.
     */
    public static JComboBox createJComboBox(List<ComboItem> items) {
        return new JComboBox(items.toArray());
    }

    /**
     * The value of key + ".title".
     */
    public static String getTitle(String key) throws GarvoRoException {
        try {
            return getText(key + ".title");
        } catch (MissingResourceException mre) {
            throw new GarvoRoException(mre.getMessage());
        }
    }
}
