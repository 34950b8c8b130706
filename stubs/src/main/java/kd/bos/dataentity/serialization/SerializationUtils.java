// Stand-in for the host platform.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

/** JSON text to and from objects, through fastjson (fields without a setter are filled too). */
public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type, Feature.SupportNonPublicField);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
