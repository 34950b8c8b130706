// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

/** Emptiness as the library sees it (null, empty text, array, collection, map), and a number 0 (no id). */
public class ObjectUtils {
    public static boolean isEmpty(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() == 0
            : org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
