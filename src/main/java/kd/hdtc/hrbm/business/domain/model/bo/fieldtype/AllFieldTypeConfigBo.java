/*
 * Adds five more types, among them picture and attachment panel, to the parent's base field-type
 * list; the parent's getConfigSet merges them into its result.
 */
package kd.hdtc.hrbm.business.domain.model.bo.fieldtype;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 梳理字段类型配置值对象-扩展类（本扩展类所有组件类型都支持配置）
 *
 */
public class AllFieldTypeConfigBo extends LimitFieldTypeConfigBo {
    /**
     * This is a shared immutable set, and it hides the parent's private field of the same name
     * rather than replacing it.
     */
    private static Set<String> FIELD_TYPE_SET = ImmutableSet.<String>builder()
            // 基础资料多选
            .add("MulBasedataField")
            // 基础资料属性
            .add("BasedataPropField")
            // 金额
            .add("AmountField")
            // 图片
            .add("PictureField")
            // 附件面板
            .add("AttachmentPanelAp")
            .build();

    @Override
    protected Set<String> getOtherSet() {
        return FIELD_TYPE_SET;
    }
}
