// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

import java.util.Map;

/** The library's CollectionUtils methods (org.apache.commons.collections), and the same for maps. */
public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
