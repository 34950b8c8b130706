/*
 * Reads extension business object records from hrbm_extcase. To build the operation map, it first
 * loads the manage record through the manage service. It then follows that record's extcase
 * reference to this entity and reads the multi-select operate field, keying each referenced
 * operation by its number. Id-list lookups load a fixed set of fields for the matching records.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.impl;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseManageEntityService;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ExtCaseEntityServiceImpl extends AbstractBaseEntityService implements IExtCaseEntityService {

    private static final Log LOG = LogFactory.getLog(ExtCaseEntityServiceImpl.class);

    private static final String OPERATE_FIELD = "operate";
    /**
     * Fields loaded by the id-list query, including the entry rows for business model and base
     * data type.
     */
    private static final String SELECT_FIELD =
            "casepage,currentisv, entryentity.bizmodel, entryentity.basedatatype,type,operate,serviceclass";

    private final IExtCaseManageEntityService extCaseManageEntityService =
            ServiceFactory.getService(IExtCaseManageEntityService.class);

    public ExtCaseEntityServiceImpl() {
        super("hrbm_extcase");
    }

    /**
     * Throws HRBMBizException when no manage record exists for the id. Empty operation references
     * are skipped, and when two operations share a number the first one is kept.
     */
    @Override
    public Map<String, DynamicObject> getOpDynamicObjectMap(long sceneManagerId) {
        // 扩展业务对象操作方法
        DynamicObject extCaseManage = this.extCaseManageEntityService.queryExtCaseManageById(sceneManagerId);
        if (HRObjectUtils.isEmpty(extCaseManage)) {
            throw new HRBMBizException("ext_case_manage is empty, sceneManagerId = " + sceneManagerId);
        }
        // Loads only the operate field of the extension case referenced by the manage record.
        DynamicObject taskOperateDy = this.query(OPERATE_FIELD, Long.valueOf(extCaseManage.getDynamicObject("extcase").getLong("id")));
        return taskOperateDy.getDynamicObjectCollection(OPERATE_FIELD)
                .stream()
                .map(it -> it.getDynamicObject("fbasedataid"))
                .filter(dy -> !ObjectUtils.isEmpty(dy))
                .collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity(), (o1, o2) -> o1));
    }

    @Override
    public DynamicObject[] queryExtCaseByIdList(final List<Long> extCaseIdByStaffisv) {
        return this.query(SELECT_FIELD, new QFilter[]{new QFilter("id", QCP.in, extCaseIdByStaffisv)});
    }
}
