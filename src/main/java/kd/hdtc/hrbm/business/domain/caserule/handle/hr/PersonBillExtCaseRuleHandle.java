/*
 * Extension case-rule handle that only replaces the field container number returned by
 * getContainNumber with a fixed constant.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.hr;

import kd.hdtc.hrbm.business.domain.caserule.handle.ExtCaseRuleHandle;

public class PersonBillExtCaseRuleHandle extends ExtCaseRuleHandle {

    /**
     * 字段容器编码
     */
    private static final String FIELD_CONTAINER_NUMBER = "n_extinfo_fields";

    @Override
    protected String getContainNumber() {
        return FIELD_CONTAINER_NUMBER;
    }

}
