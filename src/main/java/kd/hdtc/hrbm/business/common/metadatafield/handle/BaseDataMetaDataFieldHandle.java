/*
 * Builds the rule for base-data fields: fieldconfig is parsed by a lazily created
 * BaseDataMetaDataFieldParser, and the value entry of the parsed map becomes the BaseEntityId
 * rule.
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.hdtc.hrbm.business.common.metadatafield.parse.BaseDataMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;

/**
 * 虚拟字段处理扩展业务实现类
 */
public class BaseDataMetaDataFieldHandle extends AbstractMetaDataFieldHandle
    implements IMetaDataFieldHandle {
    private static final String BASE_ENTITY_ID = "BaseEntityId";

    @Override
    public IMetaDataFieldParser getMetaDataFieldParser() {
        // Created once per handle and reused on later calls.
        if (metaDataFieldParser == null) {
            metaDataFieldParser = new BaseDataMetaDataFieldParser();
        }
        return metaDataFieldParser;
    }

    @Override
    public Map<String, Object> buildFieldRule() {
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(8);
        String fieldConfig = field.getString("fieldconfig");
        Object content = this.getMetaDataFieldParser().parseItems(fieldConfig);
        // Returning null on empty parse output lets initBaseParam fall back to a map holding only
        // the must-input flag.
        if (!ObjectUtils.isEmpty(content)) {
            // The parser must return a map here; any other object fails this cast.
            Map<String, Object> result = (Map<String, Object>)content;
            fieldRuleMap.put(BASE_ENTITY_ID, result.get("value"));
        } else {
            return null;
        }
        return fieldRuleMap;
    }
}
