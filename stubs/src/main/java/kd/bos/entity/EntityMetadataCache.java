// Stand-in for the host platform.
package kd.bos.entity;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;

public class EntityMetadataCache {
    /**
     * Registers host metadata given as data (HostExample's data file, test resources), in order. One
     * entry (only "number" is required; names may be a text or a {"zh_CN": text} map):
     * <pre>
     * {"number": "bd_dept", "id": "metadata id (default: generated)", "name": "部门",
     *  "appId": "...", "appNumber": "bd" (either; the other is looked up among bos_devportal_bizapp records),
     *  "alias": "t_bd_dept" (table; default "t_" + number), "dbRouteKey": "sys" (default: app number),
     *  "modelType": "BaseFormModel" (default "BillFormModel"), "inheritPath": "ids,of,parents", "bizUnitId": "...",
     *  "primaryKey": {"key": "id", "alias": "fid", "type": "long|varchar"} (these are the defaults),
     *  "fields": [{"key": "name", "type": "text", "name": "名称", "alias": "fname" (column; default "f" + key, "" = virtual),
     *              "mustInput": false, "minLength": 0, "maxLength": 255, "scale": 2, "importable": true,
     *              "baseEntity": "number or id of the referenced entity (basedata, mulbasedata, org, ...)",
     *              "items": [{"value": "1", "name": "是", "visible": true}] (combo),
     *              "tableGroup": "...", "container": "form container key", "attributes": {design attributes}}],
     *  "entries": [{"key": "entryentity", "name": "...", "alias": "table (default alias + '_' + key)", "fields": [...]}],
     *  "controls": [{"key": "...", "type": "AdvConAp", "name": "...", "parent": "key", "attributes": {...}}],
     *  "operations": [...], "permissionItems": [...] (design attributes of the entity),
     *  "query": {"mainEntity": "number", "joins": [{"entity": "number", "alias": "...", "name": "...",
     *            "conditions": [{"left": "person", "op": "=", "right": "hrpi_person.id"}]}],
     *            "fields": [{"alias": "name or entity.name", "name": "..."}]} (only for a query entity)}
     * </pre>
     * Field types: text, largetext, telephone, email, mulilangtext, decimal, amount, integer, long, bigint,
     * boolean, checkbox, date, datetime, time, combo, mulcombo, billstatus, basedata, user, person, org,
     * mulbasedata, admindivision, picture, attachment, basedataprop (a "Field"/"Entry" suffix and case are
     * ignored, so "TextField" works); other types give a plain field.
     */
    public static void loadHostMetadata(JSONArray entities) {
        for (int i = 0; i < entities.size(); i++) {
            MetadataDao.register(entities.getJSONObject(i));
        }
    }

    /**
     * The registered type of a number. A number that is not registered but is one of the project's own
     * (hrbm_) or holds records in the store gets a bare type of that name; any other is an error.
     */
    public static MainEntityType getDataEntityType(String number) {
        MetadataDao.Registered registered = MetadataDao.registered(number);
        if (registered != null) {
            return registered.type;
        }
        if (number != null && (number.startsWith("hrbm_") || MemoryStore.entityNumbers().contains(number))) {
            boolean own = number.startsWith("hrbm_");
            MainEntityType type = new MainEntityType(number, new LocaleString(number), "t_" + number, null, own ? "hrbm" : null, "sys", null);
            if (own) {
                // the project's own tables (app hrbm) are keyed by a long fid
                LongProp pk = new LongProp();
                pk.setName("id");
                pk.setAlias("fid");
                type.registerProperty(pk);
                type.setPrimaryKey(pk);
            }
            return type;
        }
        throw new KDBizException("The metadata of entity " + number + " does not exist.");
    }
}
