/*
 * Reuses the shared rule handling for salary-file child entities and supplies fieldsetpanelap as
 * the container number through getContainNumber.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.swc;

import kd.hdtc.hrbm.business.domain.caserule.handle.ExtCaseRuleHandle;

/**
 * hsas_salaryfile薪资档案业务模型新建子实体后的字段处理
 */
public class SWCSalaryFileAddFieldRuleHandle extends ExtCaseRuleHandle {

    private static final String CONTAIN_NUMBER = "fieldsetpanelap";

    @Override
    protected String getContainNumber() {
        return CONTAIN_NUMBER;
    }
}
