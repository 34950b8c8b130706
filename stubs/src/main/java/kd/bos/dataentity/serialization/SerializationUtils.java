// Stand-in for the host platform.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** JSON text to and from objects, through fastjson. */
public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
