// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.util.TypeUtils;

/** Conversions: through fastjson's TypeUtils; absent values give 0 or an empty list. */
public class ConvertUtils {
    public static int toInt(Object value) {
        Integer number = TypeUtils.castToInt(value);
        return number == null ? 0 : number;
    }

    public static Long toLong(Object value) {
        return TypeUtils.castToLong(value);
    }

    public static <T> List<T> toList(T[] values) {
        return values == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values));
    }
}
