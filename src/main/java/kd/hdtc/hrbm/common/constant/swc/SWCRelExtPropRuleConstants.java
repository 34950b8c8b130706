package kd.hdtc.hrbm.common.constant.swc;

/**
 * 终贴属性和扩展字段映射规则常量
 */
public interface SWCRelExtPropRuleConstants {

    /**
     * 核算名单适用场景ID
     */
    Long CALPERSON_CASEID = 2010L;
}
