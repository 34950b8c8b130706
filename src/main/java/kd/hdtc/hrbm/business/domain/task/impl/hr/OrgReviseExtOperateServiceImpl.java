/*
 * Fixes the entity and container numbers that AbstractOtherExtOperateService works on for this
 * operation. All other behaviour comes from that base.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import kd.hdtc.hrbm.business.domain.task.impl.AbstractOtherExtOperateService;

public class OrgReviseExtOperateServiceImpl extends AbstractOtherExtOperateService {
    private static final String ENTITY_NUMBER = "homs_adminorgdetailrevise";
    private static final String CONTAINER_NUMBER = "baseinfo";

    @Override
    protected String entityNumber() {
        return ENTITY_NUMBER;
    }

    @Override
    protected String containerNumber() {
        return CONTAINER_NUMBER;
    }
}
