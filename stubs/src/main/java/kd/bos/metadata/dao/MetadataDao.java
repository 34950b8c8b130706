// Stand-in for the host platform.
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.MemoryStore;

/**
 * The registry of the metadata stand-in: per entity number its plain description (see
 * EntityMetadataCache.loadHostMetadata), the runtime type and the entity and form designs built from
 * it, by number and by id. The entity and the form of a number share one id.
 */
public class MetadataDao {
    private static final Map<String, Registered> BY_NUMBER = new ConcurrentHashMap<>();
    private static final Map<String, String> NUMBER_BY_ID = new ConcurrentHashMap<>();
    /** Numbers whose page was deleted: no longer found, but their tables are still known (until registered again). */
    private static final Map<String, Registered> DELETED = new ConcurrentHashMap<>();

    /** What one number is registered as. */
    public static final class Registered {
        public final JSONObject spec;
        public final MainEntityType type;
        public final EntityMetadata entity;
        public final FormMetadata form;
        public final int version;

        Registered(JSONObject spec, MainEntityType type, EntityMetadata entity, FormMetadata form, int version) {
            this.spec = spec;
            this.type = type;
            this.entity = entity;
            this.form = form;
            this.version = version;
        }
    }

    /** The metadata id of a registered number, or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        Registered registered = number == null ? null : BY_NUMBER.get(number);
        return registered == null ? null : registered.form.getId();
    }

    /** The number registered under an id, or null. */
    public static String getNumberById(String id) {
        return id == null ? null : NUMBER_BY_ID.get(id);
    }

    /** The entity or form design under an id; an unknown id is an error. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Registered registered = registered(getNumberById(id));
        if (registered == null) {
            throw new KDBizException("Metadata " + id + " does not exist.");
        }
        return category == MetaCategory.Entity ? registered.entity : registered.form;
    }

    /** What a number is registered as, or null. */
    public static Registered registered(String number) {
        return number == null ? null : BY_NUMBER.get(number);
    }

    /** What a number is registered as, or was before its page was deleted (for its tables), or null. */
    public static Registered registeredOrDeleted(String number) {
        return number == null ? null : BY_NUMBER.getOrDefault(number, DELETED.get(number));
    }

    /** Unregisters a number whose page was deleted: lookups by number or id no longer find it. */
    public static synchronized void unregister(String number) {
        Registered registered = number == null ? null : BY_NUMBER.remove(number);
        if (registered != null) {
            NUMBER_BY_ID.remove(registered.form.getId());
            DELETED.put(number, registered);
        }
    }

    /**
     * Builds and registers (a copy of) one description: a number registered again keeps its id and gets
     * the next version, a new one keeps its given id unless another number has it. Writes its bos_formmeta and bos_entityobject records into the store.
     */
    public static synchronized Registered register(JSONObject spec) {
        String number = spec.getString("number");
        if (number == null || number.isEmpty()) {
            throw new KDBizException("The metadata has no number.");
        }
        JSONObject copy = JSON.parseObject(spec.toJSONString());
        Registered old = BY_NUMBER.get(number);
        if (old != null) {
            copy.put("id", old.form.getId());
        } else if (copy.getString("id") == null || NUMBER_BY_ID.containsKey(copy.getString("id"))) {
            copy.put("id", ID.genStringId());
        }
        MetadataBuilder builder = new MetadataBuilder(copy);
        Registered registered = new Registered(builder.spec, builder.type, builder.entity, builder.form,
                old == null ? 1 : old.version + 1);
        BY_NUMBER.put(number, registered);
        DELETED.remove(number);
        NUMBER_BY_ID.put(builder.form.getId(), number);
        saveRecord("bos_formmeta", builder.form.getId(), builder.form, builder.spec.toJSONString());
        saveRecord("bos_entityobject", number, builder.form, null);
        return registered;
    }

    /** The form record keeps its design (the description it was built from) as data. */
    private static void saveRecord(String entity, String id, FormMetadata form, String data) {
        DynamicObject record = MemoryStore.load(entity, id);
        if (record == null) {
            record = new DynamicObject(new DynamicObjectType(entity));
            record.set("id", id);
        }
        record.set("number", form.getKey());
        record.set("name", form.getName());
        record.set("modeltype", form.getModelType());
        DynamicObject app = null;
        if (form.getBizappId() != null) {
            app = new DynamicObject(new DynamicObjectType("bos_devportal_bizapp"));
            app.set("id", form.getBizappId());
        }
        record.set("bizappid", app);
        if (data != null) {
            record.set("data", data);
        }
        MemoryStore.save(record);
    }
}
