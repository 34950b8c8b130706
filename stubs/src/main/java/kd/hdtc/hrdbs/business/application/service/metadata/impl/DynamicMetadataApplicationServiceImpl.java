// Stand-in for the base module.
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

/**
 * Generates metadata by writing its plain description (see EntityMetadataCache.loadHostMetadata) and
 * registering it. A new entity may start from a parent (its fields taken over as inherited); an
 * extension is the parent's description plus the new fields and entries, registered under the
 * parent's number and, as the extension itself, under number + "_ext".
 */
public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {
    @Override
    public MetadataGenResult generate(MetadataGenParam param) {
        try {
            BaseParam base = param.getBaseParam();
            String number = base == null ? null : base.getMetadataNumber();
            if (empty(number)) {
                throw new KDBizException("The metadata to generate has no number.");
            }
            String parentNumber = MetadataDao.getNumberById(base.getParentId());
            if (!empty(base.getParentId()) && parentNumber == null) {
                throw new KDBizException("The parent metadata " + base.getParentId() + " does not exist.");
            }
            boolean extend = base.getType() == MetadataGenTypeEnum.EXTEND_METADATA || base.getType() == MetadataGenTypeEnum.EXTEND_ENTRY_METADATA;
            if (extend && parentNumber == null && MetadataDao.registered(number) == null) {
                throw new KDBizException("The metadata " + number + " to extend does not exist.");
            }
            JSONObject spec = copy(parentNumber == null ? (extend ? number : null) : parentNumber);
            if (!extend) {
                fromParent(spec, base);
            }
            spec.put("number", number);
            put(spec, "name", base.getMetadataName());
            if (!empty(base.getAppId())) {
                spec.put("appId", base.getAppId());
                spec.remove("appNumber");
            }
            put(spec, "modelType", base.getModelType());
            put(spec, "bizUnitId", base.getBizUnitId());
            for (ContainerParam container : list(param.getContainerParamList())) {
                control(spec, container);
            }
            for (EntryParam entry : list(param.getEntryParamList())) {
                entry(spec, entry);
            }
            fields(spec, param.getFieldParamList());
            for (FormPluginParam plugin : list(param.getFormPluginParamList())) {
                array(spec, "plugins").add(JSON.toJSON(plugin));
            }
            MetadataDao.Registered registered = MetadataDao.register(spec);
            if (extend) {
                registered = registerExtension(registered);
            }
            return new MetadataGenResult(registered.spec.getString("number"), registered.form.getId(), String.valueOf(registered.version));
        } catch (RuntimeException e) {
            return new MetadataGenResult(e);
        }
    }

    /** Registers an extension's own metadata: the extended description under number + "_ext". */
    static MetadataDao.Registered registerExtension(MetadataDao.Registered extended) {
        JSONObject ext = JSON.parseObject(extended.spec.toJSONString());
        ext.remove("id");
        ext.put("number", extended.spec.getString("number") + "_ext");
        ext.put("inheritPath", join(extended.spec.getString("inheritPath"), extended.form.getId()));
        return MetadataDao.register(ext);
    }

    @Override
    public String getOrCreateExtIsvAppId(String appId) {
        String isv = ISVService.getISVInfo().getId();
        List<DynamicObject> apps = MemoryStore.all("bos_devportal_bizapp");
        DynamicObject app = apps.stream().filter(a -> appId != null && (appId.equals(a.getString("id")) || appId.equals(a.getString("number"))))
                .findFirst().orElseThrow(() -> new KDBizException("The app " + appId + " does not exist."));
        if (isv.equals(app.getString("isv"))) {
            return app.getString("id");
        }
        for (DynamicObject ext : apps) {
            if (app.getString("id").equals(ext.getString("masterid")) && isv.equals(ext.getString("isv"))) {
                return ext.getString("id");
            }
        }
        DynamicObject ext = new DynamicObject(new DynamicObjectType("bos_devportal_bizapp"));
        ext.set("id", ID.genStringId());
        ext.set("number", isv + "_" + app.getString("number") + "_ext");
        ext.set("name", app.get("name"));
        ext.set("isv", isv);
        ext.set("masterid", app.getString("id"));
        return String.valueOf(MemoryStore.save(ext).getPkValue());
    }

    /** A new entity from a parent: the parent's items taken over as inherited, its own id and tables. */
    private static void fromParent(JSONObject spec, BaseParam base) {
        if (spec.containsKey("id")) {
            spec.put("inheritPath", join(spec.getString("inheritPath"), spec.getString("id")));
            spec.remove("id");
            array(spec, "fields").forEach(f -> ((JSONObject) f).put("inherit", true));
            array(spec, "entries").forEach(e -> ((JSONObject) e).fluentPut("inherit", true).remove("alias"));
        }
        spec.put("alias", !empty(base.getTableName()) ? base.getTableName()
                : base.isAutoTableName() ? "tk_" + base.getMetadataNumber() : base.getMetadataNumber());
    }

    private static void entry(JSONObject spec, EntryParam param) {
        String key = empty(param.getEntryKey()) ? param.getNumber() : param.getEntryKey();
        JSONArray entries = array(spec, "entries");
        JSONObject entry = find(entries, key);
        if (param.isDelete()) {
            entries.remove(entry);
            return;
        }
        if (entry == null) {
            entry = new JSONObject().fluentPut("key", key);
            entries.add(entry);
        }
        put(entry, "name", empty(param.getEntryName()) ? param.getName() : param.getEntryName());
        put(entry, "alias", param.getTableName());
        put(entry, "container", param.getContainerNumber());
        entry.put("attributes", new JSONObject(param.getFieldRuleMap() == null ? new HashMap<>() : new HashMap<>(param.getFieldRuleMap())));
        fields(spec, param.getFieldParamList(), key);
    }

    private static void fields(JSONObject spec, List<FieldParam> params) {
        fields(spec, params, null);
    }

    /** Adds, merges (UPDATE) or removes fields; a field whose container is an entry's key goes into that entry. */
    private static void fields(JSONObject spec, List<FieldParam> params, String entryKey) {
        for (FieldParam param : list(params)) {
            JSONObject entry = find(array(spec, "entries"), entryKey != null ? entryKey : param.getContainerNumber());
            JSONArray fields = array(entry == null ? spec : entry, "fields");
            JSONObject old = find(fields, param.getNumber());
            if (param.isDelete()) {
                fields.remove(old);
                continue;
            }
            JSONObject field = field(param, entry != null);
            if (old != null && param.getNodeHandleTypeEnum() == NodeHandleTypeEnum.UPDATE) {
                if (old.getJSONObject("attributes") == null) {
                    old.put("attributes", new JSONObject());
                }
                old.getJSONObject("attributes").putAll(field.getJSONObject("attributes"));
                put(old, "name", param.getName());
                continue;
            }
            fields.remove(old);
            fields.add(field);
        }
    }

    /** A field's description from its param and rules (MustInput, MinLength, MaxLength, Scale, BaseEntityId, Items). */
    private static JSONObject field(FieldParam param, boolean inEntry) {
        Map<String, Object> rules = param.getFieldRuleMap() == null ? new HashMap<>() : param.getFieldRuleMap();
        JSONObject field = new JSONObject().fluentPut("key", param.getNumber()).fluentPut("type", param.getType())
                .fluentPut("name", param.getName()).fluentPut("mustInput", Boolean.parseBoolean(String.valueOf(rules.get("MustInput"))))
                .fluentPut("minLength", rules.get("MinLength")).fluentPut("maxLength", rules.get("MaxLength"))
                .fluentPut("scale", rules.get("Scale")).fluentPut("baseEntity", rules.get("BaseEntityId"));
        if (!empty(param.getTableField()) || !param.isAutoGenFieldName()) {
            field.put("alias", empty(param.getTableField()) ? param.getNumber() : param.getTableField());
        }
        if (!inEntry) {
            put(field, "container", param.getContainerNumber());
        }
        JSONArray items = new JSONArray();
        if (rules.get("Items") instanceof List) {
            for (Object item : (List<?>) rules.get("Items")) {
                Map<?, ?> map = (Map<?, ?>) item;
                items.add(new JSONObject().fluentPut("value", map.get("Value")).fluentPut("name", map.get("Caption")));
            }
        }
        field.put("items", items);
        JSONObject attributes = new JSONObject(new HashMap<>(rules));
        attributes.put("Index", param.getIndex());
        attributes.put("Invisible", param.isInvisible());
        if (param.getBasedataRefProp() != null) {
            attributes.put("BasedataRefProp", param.getBasedataRefProp());
        }
        field.put("attributes", attributes);
        field.values().removeIf(v -> v == null);
        return field;
    }

    private static void control(JSONObject spec, ContainerParam param) {
        JSONArray controls = array(spec, "controls");
        controls.remove(find(controls, param.getNumber()));
        if (param.isDelete()) {
            return;
        }
        JSONObject attributes = new JSONObject(param.getContainerRuleMap() == null ? new HashMap<>() : new HashMap<>(param.getContainerRuleMap()));
        attributes.fluentPut("Index", param.getIndex()).fluentPut("Collapsible", param.getCollapsible())
                .fluentPut("Location", param.getLocation()).fluentPut("Suffix", param.getSuffix()).values().removeIf(v -> v == null);
        controls.add(new JSONObject().fluentPut("key", param.getNumber()).fluentPut("type", param.getType())
                .fluentPut("name", param.getName()).fluentPut("parent", param.getParentNumber()).fluentPut("attributes", attributes));
    }

    /** A copy of a registered number's description (an empty one for null). */
    static JSONObject copy(String number) {
        MetadataDao.Registered registered = MetadataDao.registered(number);
        return registered == null ? new JSONObject() : JSON.parseObject(registered.spec.toJSONString());
    }

    private static <T> List<T> list(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    static JSONArray array(JSONObject owner, String key) {
        if (owner.getJSONArray(key) == null) {
            owner.put(key, new JSONArray());
        }
        return owner.getJSONArray(key);
    }

    private static JSONObject find(JSONArray array, String key) {
        for (int i = 0; key != null && i < array.size(); i++) {
            if (key.equals(array.getJSONObject(i).getString("key"))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static void put(JSONObject owner, String key, String value) {
        if (!empty(value)) {
            owner.put(key, value);
        }
    }

    private static String join(String path, String id) {
        return empty(path) ? id : path + "," + id;
    }

    static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
