/*
 * Field-type configuration that adds the multi-select basedata, basedata property and amount types
 * to the base list; unlike the all-types variant, it omits the picture and attachment panel types.
 */
package kd.hdtc.hrbm.business.domain.model.bo.fieldtype;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 梳理字段类型配置值对象-扩展类（不含附件面板类型）
 *
 */
public class NoAttachmentFieldTypeConfigBo extends LimitFieldTypeConfigBo {
    private static Set<String> FIELD_TYPE_SET = ImmutableSet.<String>builder()
            // 基础资料多选
            .add("MulBasedataField")
            // 基础资料属性
            .add("BasedataPropField")
            // 金额
            .add("AmountField")
            .build();

    @Override
    protected Set<String> getOtherSet() {
        return FIELD_TYPE_SET;
    }
}
