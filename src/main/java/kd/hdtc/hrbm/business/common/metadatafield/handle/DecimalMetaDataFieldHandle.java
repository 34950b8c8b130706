/*
 * Builds the Scale rule for decimal fields by parsing fieldconfig with a lazily created
 * DecimalMetaDataFieldParser and copying its scale entry.
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.hdtc.hrbm.business.common.metadatafield.parse.DecimalMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;

/**
 * @description 虚拟字段处理扩展业务实现类
 */
public class DecimalMetaDataFieldHandle extends AbstractMetaDataFieldHandle
    implements IMetaDataFieldHandle {

    private static final String SCALE = "scale";

    @Override
    public IMetaDataFieldParser getMetaDataFieldParser() {
        if (metaDataFieldParser == null) {
            metaDataFieldParser = new DecimalMetaDataFieldParser();
        }
        return metaDataFieldParser;
    }

    @Override
    public Map<String, Object> buildFieldRule() {
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(8);
        String fieldConfig = field.getString("fieldconfig");
        Object content = this.getMetaDataFieldParser().parseItems(fieldConfig);
        // Empty parse output returns null, which leaves only the must-input rule.
        if (!ObjectUtils.isEmpty(content)) {
            Map<String, Integer> result = (Map<String, Integer>)content;
            // The parsed key is lowercase scale and the rule key is Scale; if scale is absent,
            // Scale is stored as null.
            fieldRuleMap.put("Scale", result.get(SCALE));
        } else {
            return null;
        }
        return fieldRuleMap;
    }
}
