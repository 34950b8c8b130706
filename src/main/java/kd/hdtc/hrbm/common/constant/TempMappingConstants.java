/*
 * Holds the preset template mapping ids as boxed Long constants, so comparing them with other Long
 * values needs equals rather than ==.
 */
package kd.hdtc.hrbm.common.constant;

/**
 * 模板映射常量（hrbm_tempmapping 预置数据ID）
 */
public final class TempMappingConstants {

    /**
     * 基础资料模板映射ID
     */
    public static final Long BASEDATA_TEMPLATE_ID = 1070L;

    /**
     * 受组织控制的基础资料模板映射ID
     */
    public static final Long ORG_BASEDATA_TEMPLATE_ID = 1080L;

    private TempMappingConstants() {
    }
}
