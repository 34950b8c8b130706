/*
 * Converts a combo field's parsed option list into ComboItem entries under the Items rule.
 * fieldconfig is parsed by a lazily created ComboMetaDataFieldParser, whose output must be a list
 * of maps with value and caption entries. For example, one option with value 1 and caption map
 * {zh_CN: A} becomes Items [{_Type: ComboItem, Value: 1, Caption: A}].
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.hdtc.hrbm.business.common.metadatafield.parse.ComboMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * @description 虚拟字段处理扩展业务实现类
 */
public class ComboMetaDataFieldHandle extends AbstractMetaDataFieldHandle
    implements IMetaDataFieldHandle {

    private static final String COMBO_ITEM = "ComboItem";

    private static final String TYPE = "_Type";

    private static final String CAPTION = "caption";

    private static final String VALUE = "value";

    private static final String ITEMS = "Items";

    @Override
    public IMetaDataFieldParser getMetaDataFieldParser() {
        if (metaDataFieldParser == null) {
            metaDataFieldParser = new ComboMetaDataFieldParser();
        }
        return metaDataFieldParser;
    }

    @Override
    public Map<String, Object> buildFieldRule() {
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(8);
        String fieldConfig = field.getString("fieldconfig");
        Object content = this.getMetaDataFieldParser().parseItems(fieldConfig);
        if (!ObjectUtils.isEmpty(content)) {
            List<Map<String, Object>> items = (List<Map<String, Object>>)content;
            // An empty option list returns null, the same as empty content, so no Items key is
            // produced.
            if (CollectionUtils.isNotEmpty(items)) {
                List<Map<String, Object>> itemsMap = Lists.newArrayListWithExpectedSize(8);
                for (Map<String, Object> item : items) {
                    // 单个选项的详细数据
                    Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
                    // Every option gets the ComboItem type marker alongside its value and caption.
                    map.put(TYPE, COMBO_ITEM);
                    map.put("Value", item.get(VALUE));
                    Map<String, String> caption = (Map<String, String>)item.get(CAPTION);
                    // Each entry overwrites Caption, so the last entry in the caption map's
                    // iteration order becomes the title; an empty caption map leaves no Caption
                    // key.
                    for (Map.Entry<String, String> entry : caption.entrySet()) {
                        // 选项的名称作为标题
                        map.put("Caption", entry.getValue());
                    }
                    itemsMap.add(map);
                }
                // The list of converted options is the only rule this handle adds.
                fieldRuleMap.put(ITEMS, itemsMap);
                return fieldRuleMap;
            }
        }
        return null;
    }
}
