package garvoro.cmd.sql;

/**
 * An entry of a combo box; it shows its label.
 */
public class ComboItem {

    private String label;

    public ComboItem(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
