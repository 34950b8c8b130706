// Stand-in for the base module.
package kd.hdtc.hrdbs.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.util.TypeUtils;

/** The app cache: values by app and key, in memory. */
public class CacheServiceHelper {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    public static <T> T getAppCache(String app, String key, Class<T> type) {
        return TypeUtils.castToJavaBean(VALUES.get(app + "/" + key), type);
    }

    public static void putAppCache(String app, String key, String value) {
        VALUES.put(app + "/" + key, value);
    }
}
