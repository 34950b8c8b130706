/*
 * Builds length rules for text fields: fieldconfig is parsed by a lazily created
 * TextMetaDataFieldParser, and its MaxLength and MinLength entries are copied into the rule map.
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.TextMetaDataFieldParser;

/**
 * 虚拟字段处理扩展业务实现类
 */
public class TextMetaDataFieldHandle extends AbstractMetaDataFieldHandle
    implements IMetaDataFieldHandle {
    private static final String MAX_LENGTH = "MaxLength";

    private static final String MIN_LENGTH = "MinLength";

    @Override
    public IMetaDataFieldParser getMetaDataFieldParser() {
        if (metaDataFieldParser == null) {
            metaDataFieldParser = new TextMetaDataFieldParser();
        }
        return metaDataFieldParser;
    }

    @Override
    public Map<String, Object> buildFieldRule() {
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(8);
        String fieldConfig = field.getString("fieldconfig");
        Object content = this.getMetaDataFieldParser().parseItems(fieldConfig);
        // Empty parse output returns null, so initBaseParam supplies only MustInput.
        if (!ObjectUtils.isEmpty(content)) {
            Map<String, Integer> result = (Map<String, Integer>)content;
            // Both bounds are stored even if missing; for example, parsed {MaxLength: 50} gives
            // MaxLength 50 and MinLength null.
            fieldRuleMap.put("MaxLength", result.get(MAX_LENGTH));
            fieldRuleMap.put("MinLength", result.get(MIN_LENGTH));
        } else {
            return null;
        }
        return fieldRuleMap;
    }
}
