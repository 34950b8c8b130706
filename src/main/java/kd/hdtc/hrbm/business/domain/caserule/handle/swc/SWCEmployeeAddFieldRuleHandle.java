package kd.hdtc.hrbm.business.domain.caserule.handle.swc;

import kd.hdtc.hrbm.business.domain.caserule.handle.ExtCaseRuleHandle;

/**
 * hsas_salaryfile薪资档案业务模型新建子实体后的字段处理
 */
public class SWCEmployeeAddFieldRuleHandle extends ExtCaseRuleHandle {

}
