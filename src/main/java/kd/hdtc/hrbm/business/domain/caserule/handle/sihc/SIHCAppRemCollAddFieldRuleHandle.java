/*
 * Reuses ExtCaseRuleHandle unchanged except that getContainNumber returns "flexpanelap" as the
 * container number.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.sihc;

import kd.hdtc.hrbm.business.domain.caserule.handle.ExtCaseRuleHandle;

public class SIHCAppRemCollAddFieldRuleHandle extends ExtCaseRuleHandle {


    @Override
    protected String getContainNumber() {
        return "flexpanelap";
    }

}
