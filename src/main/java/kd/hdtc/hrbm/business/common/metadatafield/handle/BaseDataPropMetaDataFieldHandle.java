/*
 * Builds rules for base-data property fields: fieldconfig is parsed by a lazily created
 * BaseDataPropMetaDataFieldParser, and two of its entries are copied into the rule map.
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.hdtc.hrbm.business.common.metadatafield.parse.BaseDataPropMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;

/**
 * @description 虚拟字段处理扩展业务实现类(基础资料属性)
 */
public class BaseDataPropMetaDataFieldHandle extends AbstractMetaDataFieldHandle
    implements IMetaDataFieldHandle {
    private static final String REF_DISPLAY_PROP = "RefDisplayProp";

    @Override
    public IMetaDataFieldParser getMetaDataFieldParser() {
        if (metaDataFieldParser == null) {
            metaDataFieldParser = new BaseDataPropMetaDataFieldParser();
        }
        return metaDataFieldParser;
    }

    @Override
    public Map<String, Object> buildFieldRule() {
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(8);
        String fieldConfig = field.getString("fieldconfig");
        Object content = this.getMetaDataFieldParser().parseItems(fieldConfig);
        // Empty parse output returns null, so only the must-input flag reaches the FieldParam.
        if (!ObjectUtils.isEmpty(content)) {
            Map<String, String> result = (Map<String, String>)content;
            // baseDataNumber keeps its key while baseDataPropNumber is stored as RefDisplayProp; a
            // missing entry is stored as null, not skipped.
            fieldRuleMap.put("baseDataNumber", result.get("baseDataNumber"));
            fieldRuleMap.put(REF_DISPLAY_PROP, result.get("baseDataPropNumber"));
        } else {
            return null;
        }
        return fieldRuleMap;
    }
}
