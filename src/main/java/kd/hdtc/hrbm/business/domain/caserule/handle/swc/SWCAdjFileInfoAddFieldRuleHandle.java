package kd.hdtc.hrbm.business.domain.caserule.handle.swc;

import kd.hdtc.hrbm.business.domain.caserule.handle.ExtCaseRuleHandle;

/**
 * hcdm_adjfileinfo排薪档案业务模型新建子实体后的字段处理
 */
public class SWCAdjFileInfoAddFieldRuleHandle extends ExtCaseRuleHandle {

}
