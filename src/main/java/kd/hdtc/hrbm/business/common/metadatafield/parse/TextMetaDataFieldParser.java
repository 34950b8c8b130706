/*
 * Records a text-like field's minimum and maximum length in a JSON object and reads it back as a
 * bracketed range label.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class TextMetaDataFieldParser implements IMetaDataFieldParser<Map<String, Integer>> {

    /**
     * These keys are capitalized, and parseAlias must read the same spelling that
     * fieldConfigContent writes.
     */
    private static final String MAX_LENGTH = "MaxLength";
    private static final String MIN_LENGTH = "MinLength";

    @Override
    public Map<String, Integer> parseItems(String fieldConfig) {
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
            // The label has the form "[min,max]"; for example, {"MinLength":0,"MaxLength":30}
            // gives "[0,30]". A missing key prints as "null" inside the brackets.
            StringBuilder builder = new StringBuilder("[");
            Integer maxLength = items.get(MAX_LENGTH);
            Integer minLength = items.get(MIN_LENGTH);
            builder.append(minLength).append(",").append(maxLength).append("]");
            return builder.toString();
        }
        return null;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrbm_text_page";
    }

    @Override
    public String fieldConfigContent(EntityItem<?> entityItem) {
        Map<String, Integer> items = Maps.newHashMapWithExpectedSize(4);
        // The TextField branch is checked first, so any TextField subtype uses its own limits.
        // TelephoneField and EmailField get fixed ranges of 0 to 30 and 0 to 50, and other items
        // yield "{}".
        if (entityItem instanceof TextField) {
            TextField textField = (TextField) entityItem;
            items.put(MIN_LENGTH, textField.getMinLength());
            items.put(MAX_LENGTH, textField.getMaxLength());
        } else if (entityItem instanceof TelephoneField) {
            items.put(MIN_LENGTH, 0);
            items.put(MAX_LENGTH, 30);
        } else if (entityItem instanceof EmailField) {
            items.put(MIN_LENGTH, 0);
            items.put(MAX_LENGTH, 50);
        }
        return SerializationUtils.toJsonString(items);
    }
}
