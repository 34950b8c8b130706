// Stand-in for the host platform.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.orm.MemoryStore;

/**
 * The services of other apps that this project calls, one stand-in per method, keyed
 * "app.service.method". Each keeps what the remote app would keep as store records of an entity
 * named after that app ("app_..."), and answers in the shape its caller reads.
 */
class RemoteAppServices {
    private interface Service {
        Object call(String app, String method, Object[] args);
    }

    private static final Map<String, Service> SERVICES = new HashMap<>();

    static {
        for (String key : new String[] {"hsas.IPersonService.syncEmployeeExtField", "hsas.ISalaryFileService.syncSalaryFileExtField",
            "hsas.IHDTCSyncService.syncRelExtPropForCalPerson", "hcdm.IAdjFileInfoService.syncAdjFileInfoExtField",
            "hcdm.IAdjSalaryService.syncAdjSalaryExtField"}) {
            SERVICES.put(key, RemoteAppServices::syncExtFields);
        }
        SERVICES.put("hspm.IHSPMInfoGroupService.saveInfoGroupField", RemoteAppServices::saveInfoGroupField);
        SERVICES.put("soebs.ISOEBSInfoGroupService.saveInfoGroupField", RemoteAppServices::saveInfoGroupField);
        SERVICES.put("hpfs.HPFSFileMapManagerService.updateFileMapManager", RemoteAppServices::updateFileMapManager);
        String retrieval = "wtbd.IRetrievalBusinessModelService.";
        SERVICES.put(retrieval + "addRetrievalBusinessModel", RemoteAppServices::addRetrievalBusinessModel);
        SERVICES.put(retrieval + "validateItemExist", (app, method, args) -> find(app + "_retrievalmodel", "itemCode", args[0]) != null);
        SERVICES.put(retrieval + "queryRetrievalGroup", (app, method, args) -> list(app + "_retrievalgroup"));
        SERVICES.put(retrieval + "queryRetrievalRule", (app, method, args) -> list(app + "_retrievalrule"));
        SERVICES.put(retrieval + "queryRetrievalGrayscaleStatus", (app, method, args) -> Collections.singletonMap("grayscaleStatus",
            Boolean.parseBoolean(System.getProperty("wtbd.retrieval.grayscale", "true"))));
    }

    static Object invoke(String app, String service, String method, Object[] args) {
        // Only the keys registered in the static block are answered here; any other app, service
        // or method throws KDBizException, whereas the host dispatches the call to the named app's
        // service.
        Service stand = SERVICES.get(app + "." + service + "." + method);
        if (stand == null) {
            throw new KDBizException("No service " + app + "." + service + "." + method);
        }
        return stand.call(app, method, args);
    }

    /**
     * syncXxx({bizEntityNumber, data: [field, ...]}): keeps one record per field of the business
     * entity in "app_xxx" and answers success with {data: {presetDataMap: {"app_xxx": ids}}}.
     */
    private static Object syncExtFields(String app, String method, Object[] args) {
        Map<?, ?> param = (Map<?, ?>) args[0];
        Object entity = param.get("bizEntityNumber");
        Map<String, Object> result = new HashMap<>();
        result.put("success", entity != null && !entity.toString().isEmpty());
        if (!(Boolean) result.get("success")) {
            result.put("message", "bizEntityNumber is required");
            return result;
        }
        String target = app + "_" + method.substring("sync".length()).toLowerCase(Locale.ROOT);
        List<Object> ids = new ArrayList<>();
        Object data = param.get("data");
        for (Object field : data instanceof Collection ? (Collection<?>) data : Collections.emptyList()) {
            Map<String, Object> values = field instanceof Map ? scalars((Map<?, ?>) field) : new LinkedHashMap<>();
            values.putIfAbsent("number", field instanceof Map ? null : field);
            values.put("bizentity", entity);
            ids.add(upsert(target, values, "bizentity", "number"));
        }
        result.put("data", Collections.singletonMap("presetDataMap", Collections.singletonMap(target, ids)));
        return result;
    }

    /**
     * saveInfoGroupField(register id): one "app_infogroupfield" record (group, number, name) per field (not entries, not the
     * key) and per attachment panel of the registered page's entity; attachments (panels and fields) get type "18". Answers their ids.
     */
    private static Object saveInfoGroupField(String app, String method, Object[] args) {
        DynamicObject register = MemoryStore.load(app + "_infogrouppagereg", args[0]);
        if (register == null) {
            throw new KDBizException("No info group page register " + args[0]);
        }
        List<Object> ids = new ArrayList<>();
        DynamicObjectType page = MemoryStore.type(register.getString("pageinfo.id"));
        MetadataDao.Registered registered = MetadataDao.registered(register.getString("pageinfo.id"));
        Set<String> attachmentFields = new HashSet<>();
        if (registered != null) {
            registered.entity.getItems().stream().filter(item -> item instanceof AttachmentField)
                .forEach(item -> attachmentFields.add(item.getKey()));
        }
        Object key = page instanceof MainEntityType ? ((MainEntityType) page).getPrimaryKey() : null;
        for (IDataEntityProperty property : page.getProperties()) {
            if (!(property instanceof EntryProp) && property != key) {
                ids.add(saveInfoGroupField(app, args[0], property.getName(), property.getDisplayName(),
                    attachmentFields.contains(property.getName())));
            }
        }
        // attachment panels are controls of the page, not properties
        for (ControlAp<?> control : registered == null ? Collections.<ControlAp<?>>emptyList() : registered.form.getItems()) {
            if ("AttachmentPanelAp".equals(control.getType())) {
                ids.add(saveInfoGroupField(app, args[0], control.getKey(), control.getName(), true));
            }
        }
        return ids;
    }

    private static Object saveInfoGroupField(String app, Object group, String number, Object name, boolean attachment) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("group", group);
        values.put("number", number);
        values.put("name", name);
        if (attachment) {
            values.put("type", "18");
        }
        return upsert(app + "_infogroupfield", values, "group", "number");
    }

    /** updateFileMapManager({entityNumber, fileMapList: [{operateType new|del, sourceEntry, sourceField, targetEntity, targetField}]}): keeps "app_filemap" records. */
    private static Object updateFileMapManager(String app, String method, Object[] args) {
        Map<?, ?> param = (Map<?, ?>) args[0];
        int added = 0;
        int removed = 0;
        for (Object item : (Collection<?>) param.get("fileMapList")) {
            Map<String, Object> values = scalars((Map<?, ?>) item);
            boolean delete = "del".equals(values.remove("operateType"));
            values.put("entityNumber", param.get("entityNumber"));
            String[] keys = values.keySet().toArray(new String[0]);
            if (delete) {
                DynamicObject found = find(app + "_filemap", keys, values);
                removed += found == null ? 0 : MemoryStore.delete(app + "_filemap", Collections.singletonList(found.getPkValue()));
            } else {
                upsert(app + "_filemap", values, keys);
                added++;
            }
        }
        return "added " + added + ", removed " + removed;
    }

    /** addRetrievalBusinessModel([model, ...]): keeps each model by itemCode; status "1", or "0" and msg when a code is missing or taken. */
    private static Object addRetrievalBusinessModel(String app, String method, Object[] args) {
        Map<String, String> result = new HashMap<>();
        Collection<?> models = (Collection<?>) args[0];
        for (Object model : models) {
            Object code = ((Map<?, ?>) model).get("itemCode");
            if (code == null || find(app + "_retrievalmodel", "itemCode", code) != null) {
                result.put("status", "0");
                result.put("msg", code == null ? "itemCode is required" : "item " + code + " exists");
                return result;
            }
        }
        models.forEach(model -> upsert(app + "_retrievalmodel", scalars((Map<?, ?>) model), "itemCode"));
        result.put("status", "1");
        result.put("msg", models.size() + " items added");
        return result;
    }

    /** The records of an entity as maps of id, number and name. */
    private static List<Map<String, Object>> list(String entity) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (DynamicObject record : MemoryStore.all(entity)) {
            Map<String, Object> item = new HashMap<>();
            for (String key : new String[] {"id", "number", "name"}) {
                item.put(key, record.get(key));
            }
            found.add(item);
        }
        return found;
    }

    private static DynamicObject find(String entity, String key, Object value) {
        return find(entity, new String[] {key}, Collections.singletonMap(key, value));
    }

    private static DynamicObject find(String entity, String[] keys, Map<String, ?> values) {
        for (DynamicObject record : MemoryStore.all(entity)) {
            if (Arrays.stream(keys).allMatch(key -> Objects.equals(Objects.toString(values.get(key), null), record.getString(key)))) {
                return record;
            }
        }
        return null;
    }

    /** Saves the values into the record matching them on the keys, or into a new one; answers its id. */
    private static Object upsert(String entity, Map<String, Object> values, String... keys) {
        DynamicObject record = find(entity, keys, values);
        if (record == null) {
            record = new DynamicObject(MemoryStore.type(entity));
        }
        values.forEach(record::set);
        return MemoryStore.save(record).getPkValue();
    }

    /** The plain values of a map (nested lists left out), without an "id" of its own. */
    private static Map<String, Object> scalars(Map<?, ?> map) {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            if (!(value instanceof Collection) && !"id".equals(key)) {
                values.put(String.valueOf(key), value);
            }
        });
        return values;
    }
}
