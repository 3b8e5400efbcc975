package MITI.util.csv;

import java.util.HashMap;
import java.util.List;

/**
 * Simple utility class to help reading CSV header columns.
 */
public class SimpleCsvHeader {

    /**
     * Maps each header cell to its zero-based column index; with duplicate names the rightmost
     * column wins because later puts overwrite.
     */
    private HashMap<String, Integer> header = new HashMap<String, Integer>();

    public SimpleCsvHeader(List<String> line) {
        for (int i = 0; i < line.size(); i++) {
            header.put(line.get(i), i);
        }
    }

    /**
     * Get the element in the specified column of the provided line.
     *
     * @param line Line from CSV file.
     * @param columnName Column name.
     */
    public String get(List<String> line, String columnName) {
        // An unknown column maps to Integer.MAX_VALUE so the bounds check below fails and an empty
        // string is returned instead of throwing.
        int columnIndex = header.getOrDefault(columnName, Integer.MAX_VALUE);
        if (columnIndex < line.size()) {
            return line.get(columnIndex);
        }
        return "";
    }

}
