// Stand-in for the host platform.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

/** Values kept for the current thread. */
public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static void remove(String key) {
        VALUES.get().remove(key);
    }
}
