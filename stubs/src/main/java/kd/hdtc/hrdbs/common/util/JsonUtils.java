// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

import java.io.IOException;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/** JSON through fastjson. */
public class JsonUtils {
    /** The JSON text as the type; text that is not JSON of that shape is an IOException. */
    public static <T> T cast(String json, Class<T> type) throws IOException {
        try {
            return JSON.parseObject(json, type);
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static <T> T castType(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toStr(Object value) {
        // Plain JSON: an object met twice is written twice, not as a fastjson "$ref".
        return JSON.toJSONString(value, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A bean's (or JSON object's) properties as a map. */
    public static Map<String, Object> convertJSONObjectToMap(Object bean) {
        return (Map<String, Object>) JSON.toJSON(bean);
    }
}
