/*
 * Describes reference-type fields (single base data, multi base data and administrative division)
 * as a JSON object and reads it back. fieldConfigContent picks a helper by field type. Each helper
 * fills "value" (the referenced entity id), "id" (the referenced metadata key) and the shared
 * caption key, and the map is then serialized. parseItems turns that JSON back into a map, and
 * parseAlias picks the caption text for the current language.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class BaseDataMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {

    @Override
    public Map<String, Object> parseItems(String fieldConfig) {
        // Null or empty input yields null rather than an empty map, so callers must handle null.
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        Map<String, Object> items = (Map<String, Object>) SerializationUtils.fromJsonString(fieldConfig, Map.class);
        return items;
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Object> items = parseItems(fieldConfig);
        // A config of "{}" parses to an empty map, so it also returns null.
        if (CollectionUtils.isNotEmpty(items)) {
            // The caption is expected as a map from language code to text, looked up by the
            // current language's string form; a missing translation gives null.
            Map<String, String> alias = (Map<String, String>) items.get(CAPTION);
            return alias == null ? null : alias.get(Lang.get().toString());
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrbm_database_page";
    }

    @Override
    public String fieldConfigContent(EntityItem<?> entityItem) {
        Map<String, Object> items = new HashMap<>(16);
        // Field types other than the three handled leave the map empty, so the result is "{}".
        if (entityItem instanceof BasedataField) {
            BasedataField basedataField = (BasedataField) entityItem;
            getDataBaseItem(items, basedataField);
        } else if (entityItem instanceof AdminDivisionField) {
            getAdminDivisionItem(items);
        } else if (entityItem instanceof MulBasedataField) {
            MulBasedataField mulBasedataField = (MulBasedataField) entityItem;
            getMulDataBaseItem(items, mulBasedataField);
        }
        return SerializationUtils.toJsonString(items);
    }

    private void getAdminDivisionItem(Map<String, Object> items) {
        // The division entity id is resolved by number on each call. "value" is stored even when
        // the runtime metadata cannot be read, and then caption and id are absent.
        String id = MetadataDao.getIdByNumber("bd_admindivision", MetaCategory.Entity);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
        items.put("value", id);
        if (entityMetadata != null) {
            items.put(CAPTION, entityMetadata.getName());
            items.put("id", entityMetadata.getKey());
        }
    }

    private void getDataBaseItem(Map<String, Object> items, BasedataField basedataField) {
        items.put("value", basedataField.getBaseEntityId());
        EntityMetadata entityMetadata = basedataField.getRefBaseEntityMeta();
        if (entityMetadata != null) {
            items.put(CAPTION, entityMetadata.getName());
            items.put("id", entityMetadata.getKey());
        } else {
            items.put(CAPTION, basedataField.getName());
        }
    }

    private void getMulDataBaseItem(Map<String, Object> items, MulBasedataField mulBasedataField) {
        String baseEntityId = mulBasedataField.getBaseEntityId();
        // The base entity id is read here as form metadata, unlike the single-value case, which
        // uses the field's referenced entity metadata directly.
        FormMetadata metadata = (FormMetadata) MetadataDao.readRuntimeMeta(baseEntityId, MetaCategory.Form);
        items.put("value", baseEntityId);
        if (metadata != null) {
            items.put("id", metadata.getKey());
            items.put(CAPTION, metadata.getName());
        }
    }

}
