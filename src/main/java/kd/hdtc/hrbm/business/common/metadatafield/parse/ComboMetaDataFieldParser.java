/*
 * Serializes a combo field's option list to a JSON array and turns such an array back into a
 * comma-separated list of option captions for the current language.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class ComboMetaDataFieldParser implements IMetaDataFieldParser<List<Map<String, Object>>> {

    @Override
    public List<Map<String, Object>> parseItems(String fieldConfig) {
        if (StringUtils.isEmpty(fieldConfig)) {
            return null;
        }
        List<Map<String, Object>> items =
            (List<Map<String, Object>>) SerializationUtils.fromJsonString(fieldConfig, List.class);
        return items;
    }

    @Override
    public String parseAlias(String fieldConfig) {
        List<Map<String, Object>> items = parseItems(fieldConfig);
        if (CollectionUtils.isNotEmpty(items)) {
            // The label is built by appending each option's caption in list order; for example,
            // captions "Yes" and "No" give "Yes,No".
            String alias = "";
            for (Map<String, Object> itemMap : items) {
                Map<String, String> caption = (Map<String, String>) itemMap.get(CAPTION);
                String value = caption.get(Lang.get().toString());
                // When the current language has no text, the loop keeps overwriting value, so the
                // last entry in the caption map's iteration order wins. An empty caption map
                // leaves value null.
                if (StringUtils.isEmpty(value)) {
                    for (Map.Entry<String, String> stringEntry : caption.entrySet()) {
                        value = stringEntry.getValue();
                    }
                }
                // The comma is added only once alias is non-empty, so the first value gets no
                // leading separator.
                alias = (alias.equals("") ? alias : alias + ",") + value;
            }
            return alias;
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrbm_comboitem_page";
    }

    @Override
    public String fieldConfigContent(EntityItem<?> entityItem) {
        // Items that are not ComboField serialize this empty list, giving "[]".
        List<ComboItem> items = new ArrayList<>();
        if (entityItem instanceof ComboField) {
            ComboField comboField = (ComboField) entityItem;
            items = comboField.getItems();
        }
        return SerializationUtils.toJsonString(items);
    }
}
