/*
 * Builds run parameters for generating an ISV entity from a logic entity, and after the run
 * records the resulting entity against that logic entity. generateRunParamStr loads the logic
 * entity named in the case record and builds its MetadataGenParam with the inherited builder. It
 * adds identifying values, the person classify from the template mapping, the field list and an
 * optional menu location. endOperate marks the logic entity first. When the run reported a
 * resulting entity that exists in metadata, it writes the relation record, updates props and saves
 * entity cards, in that order.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class LogicEntityCaseRuleHandle extends AbstractCaseRuleHandle {

    private static final Log LOG = LogFactory.getLog(LogicEntityCaseRuleHandle.class);

    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    private final ILogicEntityRelEntityService logicEntityRelEntityService = ServiceFactory.getService(ILogicEntityRelEntityService.class);

    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

    private final ITempMappingDomainService tempMappingDomainService = ServiceFactory.getService(ITempMappingDomainService.class);

    private final IEntityCardDomainService entityCardDomainService = ServiceFactory.getService(IEntityCardDomainService.class);

    /**
     * 生成运行参数字符串
     *
     * @param caseManageData 案例管理信息
     * @return String
     */
    @Override
    public String generateRunParamStr(DynamicObject caseManageData) {
        DynamicObject caseDataDynamicObject = logicEntityDomainService.getLogicEntityInfoById(getCaseDataId(caseManageData));
        Map<String, Object> result = initResultMap(caseDataDynamicObject);
        MetadataGenParam metadataGenParam = buildMetadataGenParam(caseDataDynamicObject);
        result.put("data", metadataGenParam);
        result.put("mappingRule", "generate_isv_entity");
        // The app id is read back from the built base param, so buildMetadataGenParam must run
        // before this line.
        result.put("appId", metadataGenParam.getBaseParam().getAppId());
        result.put("bizEntityNumber", caseDataDynamicObject.getDynamicObject("bizobj").getString("number"));
        result.put("logicEntityNumber", caseDataDynamicObject.getString("number"));
        result.put("logicEntityName", caseDataDynamicObject.getString("name"));
        // Classify is looked up by the template id held on the logic entity.
        result.put("classify", getPersonClassify(caseDataDynamicObject.getLong("template.id")));
        // The field list goes out twice: inside data and again under its own key.
        result.put("fieldList", metadataGenParam.getFieldParamList());
        result.put("mulline", caseDataDynamicObject.getBoolean("mulline"));
        DynamicObject menuLocal = caseDataDynamicObject.getDynamicObject("menulocal");
        // Menu keys are added only when a menu location is set; the app number is read from its
        // app reference.
        if (menuLocal != null) {
            result.put("menuLocal", menuLocal.getDynamicObject("app").getString("number"));
            result.put("menuLocalNumber", menuLocal.getString("number"));
        }
        return JsonUtils.toStr(result);
    }

    @Override
    public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String,Object> runContextMap) {
        DynamicObject caseData = logicEntityDomainService.getLogicEntityInfoById(getCaseDataId(extCaseManageDynamicObject));
        // Either an empty logic entity or an empty run context stops the step before anything is
        // saved.
        if(HRObjectUtils.isEmpty(caseData)){
            LOG.info("LogicEntityCaseRuleHandle.endOperate is end, because caseData is empty");
            return;
        }
        if(CollectionUtils.isEmpty(runContextMap)){
            LOG.info("LogicEntityCaseRuleHandle.endOperate is end, because runContextMap is empty");
            return;
        }
        // The status is saved before the entity number is checked, so a run without
        // resultEntityNumber still leaves the logic entity marked with cusstatus 1.
        caseData.set("cusstatus", "1");
        logicEntityDomainService.saveLogicEntity(caseData);
        String entityNumber = (String) runContextMap.get("resultEntityNumber");
        if(HRStringUtils.isEmpty(entityNumber)){
            LOG.info("LogicEntityCaseRuleHandle.saveLogicEntityRel is end, because entityNumber is null");
            return;
        }
        // Both guards stop before the relation, props and cards are touched when the run gave no
        // usable entity.
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
        if(mainEntityType == null){
            LOG.info("LogicEntityCaseRuleHandle.saveLogicEntityRel is end, because mainEntityType is null");
            return;
        }
        saveLogicEntityRel(caseData, mainEntityType);
        // All props of the logic entity, not only the current ISV's, are updated from the new
        // entity type and saved as one batch.
        List<DynamicObject> propInfoList = propDomainService.getPropInfobyLogicEntityId(caseData.getLong("id"));
        updateTechPropInfo(propInfoList, mainEntityType);
        propDomainService.batchSaveProp(propInfoList);

        // Cards are linked to the same entity number the relation was written for.
        saveEntityCardAndRelEntityCard(caseData.getLong("id"), entityNumber);
    }

    protected void saveEntityCardAndRelEntityCard(long logicEntityId, String metaNumber){
        entityCardDomainService.saveEntityCardAndRelEntityCard(logicEntityId, metaNumber);
    }

    private void saveLogicEntityRel(DynamicObject caseData, MainEntityType mainEntityType) {
        DynamicObject logicEntityRel;
        // Only the first relation returned is updated; when none exists, a new one is built with
        // creator and create time instead of the modifier fields.
        DynamicObject[] logicEntityRels = logicEntityRelEntityService
                .queryLogicEntityRelByLogicEntityId(caseData.getLong("id"));
        if (HRArrayUtils.isEmpty(logicEntityRels)) {
            logicEntityRel = logicEntityRelEntityService.generateEmptyDynamicObject();
            logicEntityRel.set("logicentity", caseData);
            logicEntityRel.set("creator",RequestContext.get().getCurrUserId());
            logicEntityRel.set("createtime",new Date());
        } else {
            logicEntityRel = logicEntityRels[0];
            logicEntityRel.set("modifier",RequestContext.get().getCurrUserId());
            logicEntityRel.set("modifytime",new Date());
        }
        // Entity number, display name and table alias are refreshed on both paths, so a rerun
        // points the relation at the latest result.
        logicEntityRel.set("metadatanum", mainEntityType.getName());
        logicEntityRel.set("metadataname", mainEntityType.getDisplayName());
        logicEntityRel.set("table", mainEntityType.getAlias());
        logicEntityRelEntityService.save(logicEntityRel);
    }

    private String getPersonClassify(Long tempMappingId) {
        return tempMappingDomainService.getPersonClassify(tempMappingId);
    }
}
