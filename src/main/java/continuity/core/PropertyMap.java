/*
 * Stores string pairs in values, which ServiceRegistry assigns a HashMap.
 */
package continuity.core;

import java.util.HashMap;

public final class PropertyMap {

    public HashMap values;

    public void putProperty(String key, String value) {
        this.values.put(key, value);
    }
}
