// Stand-in for the host platform: plays the host that calls the project.

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.MemoryFormView;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.common.ServiceFactory;

/**
 * {@code HostExample <data.json> <Type>.<method> [arg ...]}: loads the data file into the
 * stand-ins, calls the method and prints the result and the records the call wrote, as JSON.
 * Type is one of the project's service interfaces (simple or full name, obtained through the
 * project's ServiceFactory) or a class whose static method is called. Each argument is JSON for
 * its parameter's type (a text parameter also takes plain text); {"entity": ..., "id": ...} (or an
 * array of them, also for a DynamicObjectCollection) stands for the stored record(s); an IFormView
 * parameter gets an in-memory view (the argument is ignored).
 * Data file: {"isv": "...", "metadata": [host entities, see EntityMetadataCache.loadHostMetadata],
 * "records": {entity number: [record, ...]}} (records as MemoryStore.fromJson reads them).
 */
public class HostExample {
    public static void main(String[] args) throws IOException {
        if (args.length < 2 || !args[1].contains(".")) {
            System.err.println("usage: HostExample <data.json> <Type>.<method> [arg ...]");
            System.exit(2);
        }
        load(args[0]);
        MemoryStore.startTracking();
        Map<String, Object> output = new LinkedHashMap<>();
        List<MemoryFormView> views = new ArrayList<>();
        try {
            output.put("result", call(args[1], Arrays.copyOfRange(args, 2, args.length), views));
        } catch (InvocationTargetException e) {
            output.put("error", String.valueOf(e.getCause()));
        }
        if (!views.isEmpty()) {
            output.put("view", views.get(0).getActionResult());
        }
        output.put("written", MemoryStore.writes());
        System.out.println(JSON.toJSONString(output, SerializerFeature.PrettyFormat,
            SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect,
            SerializerFeature.WriteDateUseDateFormat));
        if (output.containsKey("error")) {
            System.exit(1);
        }
    }

    /**
     * Loads a data file into the stand-ins: the current ISV (system property kd.isv), the records,
     * then the host metadata (which looks up its apps among the records). From jshell (which cannot name classes of the unnamed package):
     * {@code Class.forName("HostExample").getMethod("load", String.class).invoke(null, "stubs/example.json")}.
     */
    public static JSONObject load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        JSONObject data = JSON.parseObject(text, Feature.OrderedField);
        if (data.containsKey("isv")) {
            System.setProperty("kd.isv", data.getString("isv"));
        }
        if (data.containsKey("records")) {
            MemoryStore.saveJson(data.getJSONObject("records"));
        }
        if (data.containsKey("metadata")) {
            EntityMetadataCache.loadHostMetadata(data.getJSONArray("metadata"));
        }
        return data;
    }

    /** Calls "Type.method" with the arguments given as JSON texts; returns what it returned. */
    static Object call(String target, String[] texts, List<MemoryFormView> views) throws InvocationTargetException {
        String typeName = target.substring(0, target.lastIndexOf('.'));
        String methodName = target.substring(target.lastIndexOf('.') + 1);
        Class<?> type = type(typeName);
        Object receiver = type.isInterface() ? ServiceFactory.getService(type) : null;
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == texts.length
                && (receiver != null || Modifier.isStatic(method.getModifiers()))) {
                Object[] values = new Object[texts.length];
                try {
                    for (int i = 0; i < texts.length; i++) {
                        values[i] = convert(texts[i], method.getGenericParameterTypes()[i], views);
                    }
                } catch (RuntimeException notThisOverload) {
                    continue;
                }
                try {
                    return method.invoke(receiver, values);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + target + " taking " + texts.length + " argument(s)");
    }

    /** A full class name, or the simple name of one of the project's service interfaces. */
    private static Class<?> type(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException notFullName) {
            Object service = ServiceFactory.getService(name);
            for (Class<?> type : ClassUtils.getAllInterfaces(service.getClass())) {
                if (type.getSimpleName().equals(name)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("no interface " + name);
        }
    }

    private static Object convert(String text, Type type, List<MemoryFormView> views) {
        Class<?> raw = TypeUtils.getClass(type);
        if (IFormView.class.isAssignableFrom(raw)) {
            views.add(new MemoryFormView());
            return views.get(views.size() - 1);
        }
        if (raw == String.class && !text.trim().startsWith("\"")) {
            return text;
        }
        if (raw == ILocaleString.class && text.trim().startsWith("{")) {
            return JSON.parseObject(text, LocaleString.class);
        }
        Object value = JSON.parse(text, Feature.OrderedField);
        if (isRecord(value)) {
            value = record((JSONObject) value);
        } else if (value instanceof JSONArray && !((JSONArray) value).isEmpty()
            && ((JSONArray) value).stream().allMatch(HostExample::isRecord)) {
            List<DynamicObject> records = new ArrayList<>();
            ((JSONArray) value).forEach(item -> records.add(record((JSONObject) item)));
            if (raw == DynamicObjectCollection.class) {
                DynamicObjectCollection collection = new DynamicObjectCollection(records.get(0).getDataEntityType(), null);
                collection.addAll(records);
                return collection;
            }
            return raw.isArray() ? records.toArray(new DynamicObject[0]) : records;
        }
        return raw.isInstance(value) ? value : TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private static boolean isRecord(Object value) {
        return value instanceof JSONObject && ((JSONObject) value).size() == 2
            && ((JSONObject) value).containsKey("entity") && ((JSONObject) value).containsKey("id");
    }

    private static DynamicObject record(JSONObject ref) {
        DynamicObject record = MemoryStore.load(ref.getString("entity"), ref.get("id"));
        if (record == null) {
            throw new IllegalArgumentException("no record " + ref);
        }
        return record;
    }
}
