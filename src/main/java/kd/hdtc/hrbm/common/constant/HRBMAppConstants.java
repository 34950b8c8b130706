/*
 * Shared business modelling constants: the allowed business object type codes and the upper limits
 * for sort indexes.
 */
package kd.hdtc.hrbm.common.constant;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 业务建模应用常量
 */
public final class HRBMAppConstants {

    /**
     * 左树及逻辑实体范围内展示的业务对象类型
     */
    public static final Set<String> BIZOBJ_TYPE_SET = ImmutableSet.of("10", "20", "30", "40", "50", "60");

    /**
     * 属性最大排序号
     */
    public static final int PROP_MAX_INDEX = 9999;

    /**
     * 逻辑实体最大排序号
     */
    public static final Integer LOGICENTITY_MAX_INDEX = 9999;

    public static final int THREE_HUNDRED = 300;

    /**
     * The private constructor keeps the constants class from being instantiated.
     */
    private HRBMAppConstants() {
    }
}
