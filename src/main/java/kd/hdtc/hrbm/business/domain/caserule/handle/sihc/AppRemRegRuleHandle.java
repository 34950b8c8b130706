/*
 * Builds the JSON run parameters that generate an extension of the soecadm_appremreg form from a
 * logic entity, then finishes the case once generation is done. When the logic entity's extension
 * number has the form "soecadm_appremreg.<entry>", its fields are moved into a single entry
 * parameter whose container and table come from the two static maps. generateRunParamStr calls
 * init first, which fills extMetaNumber, extMetaName and appId; initBaseParam and handleBaseParam
 * read those fields, so these fields are per-instance state that must be set before the base
 * parameters are built. endOperate marks the logic entity as saved, refreshes its properties
 * against the parent form and creates the entity card for the generated metadata.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.sihc;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.handle.AbstractCaseRuleHandle;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class AppRemRegRuleHandle extends AbstractCaseRuleHandle {
	private static final Log LOG = LogFactory.getLog(AppRemRegRuleHandle.class);

	private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory
			.getService(ILogicEntityDomainService.class);
	private final IPropDomainService propDomainService = ServiceFactory
			.getService(IPropDomainService.class);
	private final IBizUnitEntityService bizUnitEntityService = (IBizUnitEntityService) kd.hdtc.hrdbs.business.common.ServiceFactory
			.getService(IBizUnitEntityService.class);
	private final IEntityCardDomainService entityCardDomainService = ServiceFactory
			.getService(IEntityCardDomainService.class);

	/**
	 * Set by init and read by initBaseParam, handleBaseParam and generateRunParamStr; for an entry
	 * extension this holds the parent form number, not the entry-qualified number.
	 */
	private String extMetaNumber;
	private String extMetaName;
	private String appId;

	/**
	 * Returned by getContainNumber as the container number for this handler.
	 */
	private static final String APPREMFLEX_FIELDSETPANELAP = "fieldsetpanelap";
	// 分录标识 -> 分录所在容器
	private static final Map<String, String> CONTAINER_MAP = new HashMap<>(16);
	// 分录标识 -> 分录表名
	private static final Map<String, String> TABLENAME_MAP = new HashMap<>(16);

	static {
		// Keys are the entry identifiers that follow the "soecadm_appremreg." prefix; an entry key
		// missing from these maps leaves the container and table name null in specialHandle.
		CONTAINER_MAP.put("aentryentity", "flexpanelap1");
		CONTAINER_MAP.put("authorityentry", "flexpanelap");
		CONTAINER_MAP.put("centryentity", "changepositionflex");
		CONTAINER_MAP.put("ientryentity", "currentinfoflex");
		CONTAINER_MAP.put("rentryentity", "prodismissalflex");
		TABLENAME_MAP.put("aentryentity", "t_soecadm_appentry");
		TABLENAME_MAP.put("authorityentry", "t_soecadm_arrauthentry");
		TABLENAME_MAP.put("centryentity", "t_soecadm_chaposentry");
		TABLENAME_MAP.put("ientryentity", "t_soecadm_incposentry");
		TABLENAME_MAP.put("rentryentity", "t_soecadm_rementry");
	}

	// 初始化扩展元数据编号、名称和应用ID
	private void init(DynamicObject logicEntityDynamicObject) {
		// The prefix match ignores case, so "SOECADM_APPREMREG.aentryentity" also collapses to
		// "soecadm_appremreg".
		String extMetadataNumber = getExtMetadataNumber(logicEntityDynamicObject);
		// 分录实体的编号带有“soecadm_appremreg.”前缀，这里使用soecadm_appremreg代替使用
		if (HRStringUtils.startsWithIgnoreCase(extMetadataNumber, "soecadm_appremreg.")) {
			extMetadataNumber = "soecadm_appremreg";
		}
		this.extMetaNumber = extMetadataNumber;
		// The display name comes through MetadataUtils and the app id through EntityMetadataCache,
		// both looked up by the collapsed number.
		MainEntityType mainEntityType = MetadataUtils.getMainEntityType(extMetadataNumber);
		extMetaName = mainEntityType.getDisplayName().getLocaleValue();
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(extMetadataNumber);
		this.appId = mainType.getAppId();
	}

	// 分录的业务处理
	private void specialHandle(DynamicObject logicEntityDynamicObject, MetadataGenParam metadataGenParam) {
		// 获取扩展实体元数据编码
		String extMetadataNumber = getExtMetadataNumber(logicEntityDynamicObject);
		// If the field list is empty or the number has no entry prefix, the generation parameter
		// is left unchanged.
		List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();
		// 分录实体的编号带有“soecadm_appremreg.”前缀，前缀后为分录标识
		if (CollectionUtils.isNotEmpty(fieldParamList) && HRStringUtils.startsWithIgnoreCase(extMetadataNumber, "soecadm_appremreg.")) {
			// For example "soecadm_appremreg.rentryentity" gives entry key "rentryentity",
			// container "prodismissalflex" and table "t_soecadm_rementry".
			String entryKey = extMetadataNumber.substring("soecadm_appremreg.".length());
			EntryParam entryParam = new EntryParam();
			entryParam.setContainerNumber(CONTAINER_MAP.get(entryKey));
			entryParam.setType("EntryEntity");
			entryParam.setTableName(TABLENAME_MAP.get(entryKey));
			entryParam.setEntryKey(entryKey);
			// 将字段转为分录字段并放入分录中
			fieldParamList.forEach(fieldParam -> {
				// The type gets the suffix "entry" (for example "text" becomes "textentry"), the
				// field is placed in the entry, and an index of 3 becomes 102.
				fieldParam.setType(fieldParam.getType() + "entry");
				fieldParam.setContainerNumber(entryKey);
				fieldParam.setIndex(fieldParam.getIndex() + 99);
			});
			entryParam.setFieldParamList(fieldParamList);

			// After this the fields sit only inside the entry: the entry list holds exactly one
			// immutable element and the top-level field list is replaced with an empty one.
			metadataGenParam.setEntryParamList(ImmutableList.of(entryParam));
			metadataGenParam.setFieldParamList(new ArrayList<>());
		}
	}

	// 生成配置参数
	@Override
	public String generateRunParamStr(DynamicObject caseManageData) {
		// Each call reloads the logic entity by the case data id and overwrites the instance
		// fields through init.
		DynamicObject logicEntityDynamicObject = logicEntityDomainService
				.getLogicEntityInfoById(getCaseDataId(caseManageData));
		// 生成元数据参数
		init(logicEntityDynamicObject);
		// init must already have run here, because the fields it sets are what initBaseParam and
		// handleBaseParam read.
		MetadataGenParam metadataGenParam = buildMetadataGenParam(logicEntityDynamicObject);
		specialHandle(logicEntityDynamicObject, metadataGenParam);
		Map<String, Object> result = initResultMap(logicEntityDynamicObject);
		result.put("data", metadataGenParam);
		// Because init collapses entry numbers, this is the parent form number, not the
		// entry-qualified one.
		result.put("bizEntityNumber", extMetaNumber);
		result.put("bizObjNumber", logicEntityDynamicObject.getString("bizobj.number"));
		result.put("mappingRule", "extEntity");
		result.put("appId", appId);
		return JsonUtils.toStr(result);
	}

	// 结束操作并创建实体卡片和关系单据
	@Override
	public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String, Object> runContextMap) {
		// If no logic entity is found, the method only logs and returns, so no status, property or
		// card changes happen.
		DynamicObject caseData = logicEntityDomainService.getLogicEntityInfoById(getCaseDataId(extCaseManageDynamicObject));
		if (HRObjectUtils.isEmpty(caseData)) {
			LOG.info("CommonCaseRuleHandle.endOperate is end, because caseData is empty");
			return;
		}
		// The logic entity is saved with cusstatus "1" before its properties are updated.
		caseData.set("cusstatus", "1");
		logicEntityDomainService.saveLogicEntity(caseData);

		// 更新属性信息
		String extMetadataNumber = getExtMetadataNumber(caseData);
		// 分录实体的编号带有“soecadm_appremreg.”前缀，这里使用soecadm_appremreg代替实体编号
		if (HRStringUtils.startsWithIgnoreCase(extMetadataNumber, "soecadm_appremreg.")) {
			extMetadataNumber = "soecadm_appremreg";
		}
		MainEntityType mainEntityType = MetadataUtils.getMainEntityType(extMetadataNumber);
		// Properties are selected by the logic entity id and the current ISV id, updated against
		// the parent form's entity type, then saved in one batch.
		List<DynamicObject> propInfoList = propDomainService.getPropByEntityIdAndIsv(caseData.getLong("id"), ISVServiceHelper.getISVInfo().getId());
		updateTechPropInfo(propInfoList, mainEntityType);
		propDomainService.batchSaveProp(propInfoList);
		// 获取生成的元数据编号
		String entityNumber = (String) runContextMap.get("resultEntityNumber");
		// 创建实体卡片、页面图标逻辑实体相关信息
		saveEntityCardAndRelEntityCard(caseData.getLong("id"), entityNumber);
	}

	protected void saveEntityCardAndRelEntityCard(long logicEntityId, String metaNumber) {
		entityCardDomainService.saveEntityCardAndRelEntityCard(logicEntityId, metaNumber);
	}

	@Override
	protected void initBaseParam(BaseParam baseParam, DynamicObject caseData) {
		// Relies on init having already filled extMetaNumber and extMetaName.
		baseParam.setMetadataNumber(extMetaNumber);
		baseParam.setMetadataName(extMetaName);
		//这里使用原来的扩展实体类型
		baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
	}

	@Override
	protected void handleBaseParam(BaseParam baseParam, DynamicObject logicEntityDy) {
		// 获取需要拓展生成的元数据的父级元数据的相关信息，如包id，元数据类型等
		FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(extMetaNumber);
		baseParam.setParentId(formMetadata.getEntityId());
		baseParam.setModelType(formMetadata.getModelType());
		baseParam.setBizUnitId((String) bizUnitEntityService.getMetadataBizUnit(formMetadata
				.getEntityId(), formMetadata.getBizappId()).orElse(null));
		baseParam.setAppId(appId);

	}
	@Override
	protected List<DynamicObject> getPropInfoList(Long logicEntityId) {
		// Uses the same logic-entity-and-ISV selection as endOperate.
		return propDomainService.getPropByEntityIdAndIsv(logicEntityId, ISVServiceHelper.getISVInfo().getId());
	}

	@Override
	protected String getContainNumber(){
		return APPREMFLEX_FIELDSETPANELAP;
	}
}
