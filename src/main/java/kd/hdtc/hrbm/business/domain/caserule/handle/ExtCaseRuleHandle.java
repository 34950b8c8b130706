/*
 * Builds run parameters for generating an extension of an existing entity from a logic entity,
 * then updates that logic entity and its props after the run. generateRunParamStr loads the logic
 * entity named by the case record and calls init to fill appId, extMetaNumber and extMetaName. It
 * then builds the MetadataGenParam through the inherited builder and stamps the extEntity mapping
 * rule. initBaseParam and handleBaseParam read those three fields, so init must first run on the
 * same instance. endOperate does not use them; it derives the extension number again from the
 * loaded logic entity.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 根据基础单据生成继承实体的生命规则
 */
public class ExtCaseRuleHandle extends AbstractCaseRuleHandle {

    private static final Log LOG = LogFactory.getLog(ExtCaseRuleHandle.class);

    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

    private final IBizUnitEntityService bizUnitEntityService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBizUnitEntityService.class);

    private final IEntityCardDomainService entityCardDomainService = ServiceFactory.getService(IEntityCardDomainService.class);

    /**
     * 扩展实体应用ID
     */
    private String appId;

    /**
     * 扩展实体编码
     */
    private String extMetaNumber;

    /**
     * 扩展实体名称
     */
    private String extMetaName;

    /**
     * 逻辑实体初始化
     *
     * @param logicEntityDynamicObject 逻辑实体DynamicObject
     */
    private void init(DynamicObject logicEntityDynamicObject) {
        // All three fields are set here from the same extension number and stay on the instance
        // until the next call.
        extMetaNumber = getExtMetadataNumber(logicEntityDynamicObject);
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(extMetaNumber);
        extMetaName = mainEntityType.getDisplayName().getLocaleValue();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(extMetaNumber);
        appId = mainType.getAppId();
    }

    /**
     * 特殊处理
     *
     * @param logicEntityDynamicObject 逻辑实体DynamicObject
     * @param metadataGenParam         MetadataGenParam
     */
    private void specialHandle(DynamicObject logicEntityDynamicObject, MetadataGenParam metadataGenParam) {
        // For the homs_positionbill logic entity only, every field's rule map gets a Lock entry
        // with an empty value; other entities pass through unchanged.
        if ("homs_positionbill".equals(logicEntityDynamicObject.getString("number"))) {
            metadataGenParam.getFieldParamList().forEach(fieldParam -> fieldParam.getFieldRuleMap().put("Lock", ""));
        }
    }

    /**
     * 生成运行参数字符串
     *
     * @param caseManageData 案例管理信息
     * @return String
     */
    @Override
    public String generateRunParamStr(DynamicObject caseManageData) {
        DynamicObject logicEntityDynamicObject = logicEntityDomainService.getLogicEntityInfoById(getCaseDataId(caseManageData));
        // init runs first so that the fields read by initBaseParam and handleBaseParam are already
        // set.
        init(logicEntityDynamicObject);
        MetadataGenParam metadataGenParam = buildMetadataGenParam(logicEntityDynamicObject);
        // specialHandle edits the built field list in place, so it has to follow
        // buildMetadataGenParam.
        specialHandle(logicEntityDynamicObject, metadataGenParam);
        Map<String, Object> result = initResultMap(logicEntityDynamicObject);
        result.put("data", metadataGenParam);
        result.put("bizEntityNumber", extMetaNumber);
        result.put("bizObjNumber", logicEntityDynamicObject.getString("bizobj.number"));
        result.put("mappingRule", "extEntity");
        result.put("appId", appId);
        return JsonUtils.toStr(result);
    }

    @Override
    public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String,Object> runContextMap) {
        DynamicObject caseData = logicEntityDomainService.getLogicEntityInfoById(getCaseDataId(extCaseManageDynamicObject));
        // A missing logic entity ends the step with only a log line, leaving status and props
        // untouched.
        if(HRObjectUtils.isEmpty(caseData)){
            LOG.info("CommonCaseRuleHandle.endOperate is end, because caseData is empty");
            return;
        }
        // The logic entity is marked with cusstatus 1 and saved before its props are refreshed.
        caseData.set("cusstatus", "1");
        logicEntityDomainService.saveLogicEntity(caseData);
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(getExtMetadataNumber(caseData));
        // Only props owned by the current ISV are loaded, updated from the extension's entity type
        // and saved back as one batch.
        List<DynamicObject> propInfoList = propDomainService.getPropByEntityIdAndIsv(caseData.getLong("id"), ISVServiceHelper.getISVInfo().getId());
        updateTechPropInfo(propInfoList, mainEntityType);
        propDomainService.batchSaveProp(propInfoList);
        // The entity number produced by the run is taken from the run context and passed to the
        // entity card step.
        String metaNumber = (String) runContextMap.get("resultEntityNumber");
        saveEntityCardAndRelEntityCard(caseData.getLong("id"), metaNumber);
    }

    protected void saveEntityCardAndRelEntityCard(long logicEntityId, String metaNumber){
        entityCardDomainService.saveEntityCardAndRelEntityCard(logicEntityId, metaNumber);
    }

    /**
     * 获取基本属性
     *
     * @param baseParam  BaseParam
     * @param caseData 逻辑实体DynamicObject
     */
    @Override
    protected void initBaseParam(BaseParam baseParam, DynamicObject caseData) {
        // Marks the generation as an extension, using the number and name cached by init.
        baseParam.setMetadataNumber(extMetaNumber);
        baseParam.setMetadataName(extMetaName);
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
    }

    /**
     * 获取基本属性
     *
     * @param baseParam BaseParam
     */
    @Override
    protected void handleBaseParam(BaseParam baseParam, DynamicObject logicEntityDy) {
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(extMetaNumber);
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        // Parent id and biz app come from the form metadata of the extension number; when no biz
        // unit is found, the id is set to null.
        baseParam.setBizUnitId((String) bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setAppId(appId);
    }

    @Override
    protected List<DynamicObject> getPropInfoList(Long logicEntityId) {
        // Same ISV filter as endOperate: the field list is built only from props owned by the
        // current ISV.
        return propDomainService.getPropByEntityIdAndIsv(logicEntityId, ISVServiceHelper.getISVInfo().getId());
    }
}
