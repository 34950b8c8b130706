// Stand-in for the host platform.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;

/**
 * A record: values by property name (any name may be set) under a type named by its entity number
 * (an entry row's type is named by its entry). References are resolved through the store on read.
 */
public class DynamicObject implements JSONAware {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The record holding this entry row, or null. */
    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    /** The values as set, by name (references read back from the store may still be unresolved). */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void set(String name, Object value) {
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(name, value);
    }

    /** The value; "a.b.c" walks references (an entry gives its first row); "ref_id" is ref's id. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return value(name);
        }
        DynamicObject head = record(name.substring(0, dot));
        return head == null ? null : head.get(name.substring(dot + 1));
    }

    private Object value(String name) {
        Object value = values.get(name);
        if (value instanceof MemoryStore.Ref) {
            value = ((MemoryStore.Ref) value).load();
            values.put(name, value);
        }
        if (value == null && !values.containsKey(name) && name.endsWith("_id")) {
            Object ref = value(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return value;
    }

    /** The record at a plain name: the referenced one, or an entry's first row. */
    private DynamicObject record(String name) {
        Object value = value(name);
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            return rows.isEmpty() ? null : rows.get(0);
        }
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        String id = value.toString().trim();
        return id.isEmpty() || "0".equals(id) ? null : MemoryStore.reference(this, name, value);
    }

    public DynamicObject getDynamicObject(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return record(name);
        }
        DynamicObject head = record(name.substring(0, dot));
        return head == null ? null : head.getDynamicObject(name.substring(dot + 1));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null && name.indexOf('.') < 0) {
            value = new DynamicObjectCollection(new DynamicObjectType(name), this);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Long value = TypeUtils.castToLong(scalar(name));
        return value == null ? 0L : value;
    }

    public int getInt(String name) {
        Integer value = TypeUtils.castToInt(scalar(name));
        return value == null ? 0 : value;
    }

    public boolean getBoolean(String name) {
        Boolean value = TypeUtils.castToBoolean(scalar(name));
        return value != null && value;
    }

    public Date getDate(String name) {
        return TypeUtils.castToDate(scalar(name));
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        if (value instanceof Map) {
            LocaleString text = new LocaleString();
            ((Map<?, ?>) value).forEach((lang, v) -> text.put(String.valueOf(lang), v == null ? null : v.toString()));
            return text;
        }
        return value == null ? new LocaleString() : new LocaleString(String.valueOf(value));
    }

    private Object scalar(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof String && ((String) value).trim().isEmpty() ? null : value;
    }

    /** The record as JSON: references as ids, entries as arrays of rows. */
    @Override
    public String toJSONString() {
        return JSON.toJSONString(MemoryStore.flatten(this));
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
