/*
 * Turns a map into a list of its entries sorted by ascending String key.
 */
package utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MapSorter {
    /**
     * Returns the map's entries in ascending key order.
     */
    public static List<Map.Entry<String, Object>> sortByKey(Map<String, Object> map) {
        // Sorting a new list leaves the map untouched; a null key among two or more entries throws
        // NullPointerException.
        List<Map.Entry<String, Object>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, (a, b) -> a.getKey().compareTo(b.getKey()));
        return entries;
    }
}
