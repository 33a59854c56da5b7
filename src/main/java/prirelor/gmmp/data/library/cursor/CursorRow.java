/*
 * Holds one mapped row as a name-to-value map filled by CursorMapper and read back with a fallback
 * value.
 */
package prirelor.gmmp.data.library.cursor;

import java.util.HashMap;
import java.util.Map;

public class CursorRow {
    Map values = new HashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The check uses containsKey, so a key stored with a null value returns null rather than the
     * default.
     */
    public Object getOrDefault(String key, Object def) {
        if (values.containsKey(key)) {
            return values.get(key);
        }

        return def;
    }
}
