// Stand-in for the host platform: the in-memory record store behind the data stand-ins.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ClassPathResources;

/**
 * Records per entity number, keyed by id, kept flat: references as {@link Ref}, entries (and
 * multi-select fields) as lists of rows. The schema (every schema/*.json on the class path: entity
 * number -> {field: referenced entity or "$siblingField", entry: {...}}) says which plain values
 * are references; its "$defaults" ({field: value}) fill the fields a saved record never set; text
 * and combo fields that a registered type declares read as "" when unset. At first use every
 * preset/*.json ({entity number: [records]}) is loaded.
 */
public class MemoryStore {
    private static final Map<String, Map<String, Map<String, Object>>> RECORDS = new TreeMap<>();
    private static final JSONObject SCHEMA = new JSONObject();
    private static final Map<String, Map<String, Map<String, Object>>> WRITES = new TreeMap<>();
    private static boolean started;

    /** A stored reference; read back as the current record (or a record holding just the id). */
    public static final class Ref implements JSONAware {
        private final String entity;
        private final Object id;

        Ref(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }

        public DynamicObject load() {
            DynamicObject record = entity == null ? null : MemoryStore.load(entity, id);
            if (record == null) {
                record = new DynamicObject(entity == null ? new DynamicObjectType() : type(entity));
                record.set("id", id);
            }
            return record;
        }

        @Override
        public String toJSONString() {
            return JSON.toJSONString(id);
        }
    }

    private static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (String name : ClassPathResources.list("schema", ".json")) {
            ClassPathResources.read(name).forEach(text -> SCHEMA.putAll(JSON.parseObject(text)));
        }
        for (String name : ClassPathResources.list("preset", ".json")) {
            ClassPathResources.read(name).forEach(text -> saveJson(JSON.parseObject(text)));
        }
        WRITES.clear();
    }

    /** Saves the record (and its entries) under its own type's entity number; assigns an id when it has none. */
    public static synchronized DynamicObject save(DynamicObject record) {
        start();
        String entity = record.getDataEntityType().getName();
        Object defaults = schemaOf(record) == null ? null : schemaOf(record).get("$defaults");
        if (defaults instanceof Map) {
            // fields never set get their type's default, as the host's columns have
            ((Map<?, ?>) defaults).forEach((name, value) -> {
                if (record.get((String) name) == null) {
                    record.set((String) name, value);
                }
            });
        }
        Map<String, Object> flat = flatten(record, true);
        String key = key(record.getPkValue());
        RECORDS.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(key, flat);
        WRITES.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(key, flat);
        return record;
    }

    /** Saves records given as JSON: {entity number: [record, ...]}; see {@link #fromJson}. */
    public static synchronized void saveJson(Map<String, Object> recordsByEntity) {
        recordsByEntity.forEach((entity, records) -> {
            for (Object record : (Collection<?>) records) {
                save(fromJson(entity, (Map<?, ?>) record));
            }
        });
    }

    /** Every stored record of an entity, loaded (references resolved). */
    public static synchronized List<DynamicObject> all(String entityNumber) {
        start();
        List<DynamicObject> records = new ArrayList<>();
        DynamicObjectType type = type(entityNumber);
        RECORDS.getOrDefault(entityNumber, new LinkedHashMap<>()).values()
            .forEach(flat -> records.add(inflate(type, flat)));
        return records;
    }

    /** The records of an entity that meet every filter (a null filter meets all), ordered by "field asc|desc, ...". */
    public static List<DynamicObject> query(String entityNumber, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : all(entityNumber)) {
            boolean meets = true;
            for (int i = 0; filters != null && i < filters.length && meets; i++) {
                meets = filters[i] == null || filters[i].test(record);
            }
            if (meets) {
                found.add(record);
            }
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy == null ? new String[0] : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
            byField = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField;
            order = order == null ? byField : order.thenComparing(byField);
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    /** One stored record, loaded, or null. */
    public static synchronized DynamicObject load(String entityNumber, Object id) {
        start();
        Map<String, Object> flat = RECORDS.getOrDefault(entityNumber, new LinkedHashMap<>()).get(key(id));
        return flat == null ? null : inflate(type(entityNumber), flat);
    }

    /** Deletes records by id; returns how many were there. */
    public static synchronized int delete(String entityNumber, Collection<?> ids) {
        start();
        int deleted = 0;
        Map<String, Map<String, Object>> records = RECORDS.getOrDefault(entityNumber, new LinkedHashMap<>());
        for (Object id : ids) {
            if (records.remove(key(id)) != null) {
                deleted++;
                WRITES.computeIfAbsent(entityNumber, e -> new LinkedHashMap<>()).put(key(id), null);
            }
        }
        return deleted;
    }

    /** The entity numbers that hold records. */
    public static synchronized Collection<String> entityNumbers() {
        start();
        List<String> numbers = new ArrayList<>();
        RECORDS.forEach((entity, records) -> {
            if (!records.isEmpty()) {
                numbers.add(entity);
            }
        });
        return numbers;
    }

    /** Forgets the writes seen so far; {@link #writes()} then lists only later ones. */
    public static synchronized void startTracking() {
        start();
        WRITES.clear();
    }

    /** The records written since {@link #startTracking()}: entity -> id -> record as stored (null when deleted). */
    public static synchronized Map<String, Map<String, Map<String, Object>>> writes() {
        return new TreeMap<>(WRITES);
    }

    /** The type of an entity: the registered metadata's, else a plain type of that name. */
    public static DynamicObjectType type(String entityNumber) {
        DynamicObjectType type = null;
        try {
            type = EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (RuntimeException unknown) {
            // not registered: a plain type of that name
        }
        return type != null ? type : new DynamicObjectType(entityNumber);
    }

    /**
     * A record from JSON: an object value is a multi-language text ({"zh_CN": ...}); an array is an
     * entry (rows as objects) or a multi-select field (rows as objects, or plain ids).
     */
    public static DynamicObject fromJson(String entityNumber, Map<?, ?> json) {
        DynamicObject record = new DynamicObject(type(entityNumber));
        fill(record, json);
        return record;
    }

    private static void fill(DynamicObject record, Map<?, ?> json) {
        json.forEach((name, value) -> {
            if (value instanceof Collection) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection((String) name);
                for (Object row : (Collection<?>) value) {
                    if (row instanceof Map) {
                        fill(rows.addNew(), (Map<?, ?>) row);
                    } else {
                        rows.addNew().set("fbasedataid", id(row));
                    }
                }
            } else if (value instanceof Map) {
                LocaleString text = new LocaleString();
                ((Map<?, ?>) value).forEach((lang, t) -> text.put(String.valueOf(lang), t == null ? null : t.toString()));
                record.set((String) name, text);
            } else {
                record.set((String) name, "id".equals(name) ? id(value) : value);
            }
        });
    }

    /** The record read at a field that holds a plain id: the schema's entity's record with that id. */
    public static DynamicObject reference(DynamicObject owner, String field, Object id) {
        return new Ref(target(owner, field), id(id)).load();
    }

    /** The record as stored: references as {@link Ref}, entries as lists of rows; ids assigned if asked. */
    public static Map<String, Object> flatten(DynamicObject record, boolean assignIds) {
        if (assignIds && (record.getPkValue() == null || "0".equals(String.valueOf(record.getPkValue()))
            || String.valueOf(record.getPkValue()).trim().isEmpty())) {
            record.set("id", ID.genLongId());
        }
        Map<String, Object> flat = new LinkedHashMap<>();
        record.getValues().forEach((name, value) -> {
            String target = target(record, name);
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(flatten(row, assignIds)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject to = (DynamicObject) value;
                String entity = to.getDataEntityType().getName();
                value = new Ref(entity != null && to.getParent() == null ? entity : target, id(to.getPkValue()));
            } else if (value instanceof LocaleString) {
                value = LocaleString.fromMap((LocaleString) value);
            } else if (target != null && value != null && !(value instanceof Ref) && !String.valueOf(value).trim().isEmpty()
                && !"0".equals(String.valueOf(value))) {
                value = new Ref(target, id(value));
            }
            flat.put(name, value);
        });
        return flat;
    }

    /** The record as stored, without assigning ids (for printing). */
    public static Map<String, Object> flatten(DynamicObject record) {
        return flatten(record, false);
    }

    private static DynamicObject inflate(DynamicObjectType type, Map<String, Object> flat) {
        DynamicObject record = new DynamicObject(type);
        flat.forEach((name, value) -> {
            if (value instanceof List) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(name);
                for (Object row : (List<?>) value) {
                    DynamicObject loaded = inflate(new DynamicObjectType(name), castMap(row));
                    rows.add(loaded);
                }
            } else {
                record.set(name, value instanceof LocaleString ? LocaleString.fromMap((LocaleString) value) : value);
            }
        });
        // a text or combo field that the type declares reads as "" when unset, as the host's columns do
        for (IDataEntityProperty property : type.getProperties()) {
            if ((property instanceof TextProp && !(property instanceof MuliLangTextProp) || property instanceof ComboProp)
                && record.get(property.getName()) == null) {
                record.set(property.getName(), "");
            }
        }
        return record;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object row) {
        return (Map<String, Object>) row;
    }

    /** The referenced entity of a field by the schema (following the record's entry path), or null. */
    private static String target(DynamicObject record, String field) {
        Object target = schemaOf(record) == null ? null : schemaOf(record).get(field);
        if (target instanceof String && ((String) target).startsWith("$")) {
            return record.getString(((String) target).substring(1));
        }
        return target instanceof String ? (String) target : null;
    }

    private static JSONObject schemaOf(DynamicObject record) {
        start();
        String name = record.getDataEntityType().getName();
        JSONObject owner = record.getParent() == null ? SCHEMA : schemaOf(record.getParent());
        Object schema = owner == null || name == null ? null : owner.get(name);
        return schema instanceof JSONObject ? (JSONObject) schema : null;
    }

    private static Object id(Object id) {
        return id instanceof Number && !(id instanceof Long) ? Long.valueOf(((Number) id).longValue()) : id;
    }

    private static String key(Object id) {
        return String.valueOf(id(id));
    }
}
