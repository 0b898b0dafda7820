package garvoro.cmd.utils;

import java.util.ArrayList;
import java.util.List;

import garvoro.cmd.sql.Row;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * Helpers for result lists.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * The first column of each row as text, in order; null for null.
     */
    public static List<String> getResultAsStringList(List<Row> rows) throws GarvoRoException {
        if (rows == null) {
            return null;
        }
        List<String> result = new ArrayList<String>(rows.size());
        for (Row row : rows) {
            result.add(row.getString(0));
        }
        return result;
    }
}
