/*
 * Reads extension case manage records from hrbm_extcasemanage, loading the same field set whether
 * it matches by id or by the three-field combination.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseManageEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class ExtCaseManageEntityServiceImpl extends AbstractBaseEntityService implements IExtCaseManageEntityService {

    /**
     * Includes extcase, which ExtCaseEntityServiceImpl follows to load the operations of a manage
     * record, so removing it from this list would affect that lookup.
     */
    private static final String PROPERTIES = "extcase,bizmodel,basedatatype,caserule,cusstatus,task,modifier,modifytime";

    public ExtCaseManageEntityServiceImpl() {
        super("hrbm_extcasemanage");
    }

    @Override
    public DynamicObject queryExtCaseManage(long recordId, String oprType, long bizModelId) {
        QFilter qFilter1 = new QFilter("extcase", QCP.equals, recordId);
        QFilter qFilter2 = new QFilter("basedatatype", QCP.equals, oprType);
        QFilter qFilter3 = new QFilter("bizmodel", QCP.equals, bizModelId);
        // All three filters apply together, and a single record is returned rather than an array.
        return super.queryOne(PROPERTIES, new QFilter[]{qFilter1, qFilter2, qFilter3});
    }

    @Override
    public DynamicObject queryExtCaseManageById(long sceneManagerId) {
        return this.query(PROPERTIES, Long.valueOf(sceneManagerId));
    }
}
