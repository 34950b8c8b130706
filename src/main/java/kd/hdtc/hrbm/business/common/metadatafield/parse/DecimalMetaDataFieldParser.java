/*
 * Stores a decimal field's scale as a one-key JSON object under "scale" and reads it back as label
 * text.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class DecimalMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Integer>> {

    private static final String SCALE = "scale";

    @Override
    public Map<String, Integer> parseItems(String fieldConfig) {
        // Null or empty input gives null, and parseAlias then returns null as well.
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        Map<String, Integer> items = (Map<String, Integer>) SerializationUtils.fromJsonString(fieldConfig, Map.class);
        return items;
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Integer> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items)) {
            Integer scale = items.get(SCALE);
            // The label is the scale as text; for example, {"scale":2} gives "2".
            return String.valueOf(scale);
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrbm_fieldscale_page";
    }

    @Override
    public String fieldConfigContent(EntityItem<?> entityItem) {
        Map<String, Integer> items = new HashMap<>(16);
        if (entityItem instanceof DecimalField) {
            items.put(SCALE, ((DecimalField) entityItem).getScale());
        } else {
            items.put(SCALE, 1);
        }
        return SerializationUtils.toJsonString(items);
    }
}
