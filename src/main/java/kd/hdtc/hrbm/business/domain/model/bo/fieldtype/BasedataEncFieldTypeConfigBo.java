/*
 * Field-type configuration that adds only the multi-select basedata and basedata property types to
 * the base list, leaving out the amount, picture and attachment panel types.
 */
package kd.hdtc.hrbm.business.domain.model.bo.fieldtype;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 梳理字段类型配置值对象-扩展类（本扩展类基础资料加密场景使用）
 *
 */
public class BasedataEncFieldTypeConfigBo extends LimitFieldTypeConfigBo {
    private static Set<String> FIELD_TYPE_SET = ImmutableSet.<String>builder()
            // 基础资料多选
            .add("MulBasedataField")
            // 基础资料属性
            .add("BasedataPropField")
            .build();

    @Override
    protected Set<String> getOtherSet() {
        return FIELD_TYPE_SET;
    }
}
