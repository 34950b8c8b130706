/*
 * Parses and labels configuration for base-data property fields. fieldConfigContent always returns
 * null, so this parser only reads configuration and never builds it from field metadata.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class BaseDataPropMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Object>> {
    @Override
    public Map<String, Object> parseItems(String fieldConfig) {
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        Map<String, Object> items = (Map<String, Object>) SerializationUtils.fromJsonString(fieldConfig, Map.class);
        return items;
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Object> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items)) {
            // Unlike the base data parser, the caption is read as a plain string rather than a
            // per-language map, so a map value would fail this cast.
            return (String) items.get(CAPTION);
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrbm_basedataprop_page";
    }

    @Override
    public String fieldConfigContent(EntityItem<?> entityItem) {
        return null;
    }

}
