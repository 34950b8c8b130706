/*
 * Supplies the set of component field types that may be configured: ten base types, plus whatever
 * a subclass returns from getOtherSet. Each instance copies the base set into a mutable set in its
 * constructor. getConfigSet then adds the subclass extras into that copy and returns it.
 */
package kd.hdtc.hrbm.business.domain.model.bo.fieldtype;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import kd.hdtc.hrbm.business.domain.model.bo.IFieldTypeConfigBo;

/**
 * 梳理字段类型配置值对象-扩展类
 *
 */
public class LimitFieldTypeConfigBo implements IFieldTypeConfigBo {
    private static Set<String> FIELD_TYPE_SET = ImmutableSet.<String>builder()
            // 单行文本
            .add("TextField")
            // 多语言文本
            .add("MuliLangTextField")
            // 基础资料
            .add("BasedataField")
            // 日期
            .add("DateField")
            // 日期时间
            .add("DateTimeField")
            // 下拉列表
            .add("ComboField")
            // 复选框
            .add("CheckBoxField")
            // 整数
            .add("IntegerField")
            // 长整数
            .add("BigIntField")
            // 小数
            .add("DecimalField")
            .build();

    private Set<String> resultSet;

    public LimitFieldTypeConfigBo() {
        this.resultSet = Sets.newHashSet(FIELD_TYPE_SET);
    }

    /**
     * By default there are no extras, so this class on its own yields only the ten base types.
     */
    protected Set<String> getOtherSet() {
        return Sets.newHashSetWithExpectedSize(4);
    }

    @Override
    public Set<String> getConfigSet() {
        // Adding to the per-instance copy leaves the shared static set untouched, and later calls
        // add nothing new because the extras are already present.
        this.resultSet.addAll(this.getOtherSet());
        return this.resultSet;
    }
}
