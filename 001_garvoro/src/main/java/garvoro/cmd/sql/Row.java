package garvoro.cmd.sql;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * One row of a result: its cells in column order (column 0 first).
 */
public class Row extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * An empty row with room for the given number of cells.
     */
    public Row(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * The cell as text; null for a null cell.
     */
    public String getString(int col) {
        Object value = get(col);
        return (value == null ? null : value.toString());
    }

    /**
     * The bytes of a text cell decoded with the given charset; null when the cell is no text.
     */
    public String getString(int col, Charset charset) {
        Object value = get(col);
        if (value instanceof StringObject) {
            return new String(((StringObject) value).getValueByte(), charset);
        }
        return null;
    }
}
