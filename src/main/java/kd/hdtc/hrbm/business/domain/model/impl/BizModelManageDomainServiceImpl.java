/*
 * Puts logic entities into effect through their extension cases. effect finds the applicable-scene
 * record that links an extension case to a logic entity and passes its id to
 * IExtCaseManageDomainService, throwing HRBMBizException when no such record exists. batchEffect
 * first maps every entity to its extension case in one call, then runs effect for each entity and
 * collects the ids of those that return false.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import com.google.common.collect.Lists;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelOperateResultBo;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 面向模型生效的公共方法实现
 */
public class BizModelManageDomainServiceImpl implements IBizModelManageDomainService {

    private static final Log LOG = LogFactory.getLog(BizModelManageDomainServiceImpl.class);

    private final IExtCaseManageDomainService extCaseManageDomainService;

    private final IExtCaseDomainService extCaseDomainService;

    public BizModelManageDomainServiceImpl() {
        this.extCaseManageDomainService = ServiceFactory.createInstance(IExtCaseManageDomainService.class);
        this.extCaseDomainService = ServiceFactory.getService(IExtCaseDomainService.class);
    }

    @Override
    public boolean effect(DynamicObject caseData, Long extCaseId) {
        // 查询适用场景
        DynamicObject extCaseManage =
            extCaseManageDomainService.queryExtCaseManage(extCaseId, "hrbm_logicentity", caseData.getLong("id"));
        if (HRObjectUtils.isEmpty(extCaseManage)) {
            LOG.info(
                "BizModelManageDomainServiceImpl.effect is end, because extCaseManage data is empty, extcaseId:{}, bizModelId:{}",
                extCaseId, caseData.getLong("id"));
            // Thrown after logging. In batchEffect this stops the loop, and entities already
            // processed stay in effect.
            throw new HRBMBizException(
                ResManager.loadKDString("未找到对应适用场景。请联系管理员在扩展场景中配置后再操作。",
                    "BizModelManageDomainServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        }
        return extCaseManageDomainService.effect(extCaseManage.getLong("id"));
    }

    /**
     * 逻辑实体批量生效
     */
    @Override
    public BizModelOperateResultBo batchEffect(DynamicObject[] caseDatas) {
        Map<DynamicObject, DynamicObject> logicEntityExtCaseMap =
            extCaseDomainService.getExtCaseByLogicEntity(Lists.newArrayList(caseDatas));
        BizModelOperateResultBo bizModelOperateResultBo = new BizModelOperateResultBo();
        for (DynamicObject caseData : caseDatas) {
            // Every entity needs an entry in the map, because the case id is read directly from
            // the lookup result.
            boolean isEffect = effect(caseData, logicEntityExtCaseMap.get(caseData).getLong("id"));
            // Only a false result is recorded as an error by entity id; exceptions propagate to
            // the caller instead.
            if (isEffect == Boolean.FALSE.booleanValue()) {
                bizModelOperateResultBo.error(Long.valueOf(caseData.getLong("id")));
            }
        }
        return bizModelOperateResultBo;
    }
}
