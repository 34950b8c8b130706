/*
 * Builds the JSON run parameters for a cadre report query from a case's bizmodel and its caserule
 * JSON. getMetadataGenParam loads the modify cadre report named by the rule's primaryKey, records
 * its snapshot property ids in propIds, and only then calls getPropInfoList, which filters on
 * those ids; getPropInfoList therefore depends on propIds having been set first. endOperate does
 * nothing.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.sihc;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.handle.AbstractCaseRuleHandle;
import kd.hdtc.hrbm.business.domain.extcase.entity.sihc.IModifyCadreReportEntityService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.SnapCadreRosterHelper;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;

public class ModCadreReportCaseRuleHandle extends AbstractCaseRuleHandle {

	protected final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

	private final IModifyCadreReportEntityService modifyCadreReportService = ServiceFactory
			.getService(IModifyCadreReportEntityService.class);

	private List<Long> propIds;

	// 生成配置参数
	@Override
	public String generateRunParamStr(DynamicObject caseManageData) {
		DynamicObject caseDataDynamicObject = caseManageData.getDynamicObject("bizmodel");
		Map<String, Object> paramMap = initResultMap(caseDataDynamicObject);
		Map<String, Object> caseRuleMap = (Map<String, Object>) JsonUtils.castType(caseManageData
				.getString("caserule"), Map.class);

		// All caserule keys are copied into the result, and any later put with the same key
		// overwrites the rule's value.
		paramMap.putAll(caseRuleMap);
		paramMap.put("genCadreReportQuery", true);
		MetadataGenParam metadataGenParam = getMetadataGenParam(caseDataDynamicObject, caseRuleMap, paramMap);
		paramMap.put("data", metadataGenParam);
		return JsonUtils.toStr(paramMap);
	}

	private MetadataGenParam getMetadataGenParam(DynamicObject caseDataDynamicObject, Map<String, Object> caseRuleMap,
												 Map<String, Object> paramMap) {
		MetadataGenParam metadataGenParam = new MetadataGenParam();
		// primaryKey must be present as a Long in the rule map; a missing value fails when it is
		// unboxed to long.
		long primaryKey = (Long) caseRuleMap.get("primaryKey");
		DynamicObject modifyCadreReportObj = modifyCadreReportService.getModifyCadreReportById(primaryKey);
		String bizEntityNumber = modifyCadreReportObj.getString("bizmodel.number");
		String rosterEntityNumber = SnapCadreRosterHelper.getSnapCadreRosterEntityNumber(bizEntityNumber);
		paramMap.put("bizEntityNumber", bizEntityNumber);
		paramMap.put("rosterEntityNumber",rosterEntityNumber);
		// One id per snapshot entry row, taken from each row's snapprop; this field is read by
		// getPropInfoList.
		propIds = modifyCadreReportObj.getDynamicObjectCollection("entryentity_snap").
				stream().map(obj -> obj.getLong("snapprop.id"))
				.collect(Collectors.toList());
		List<DynamicObject> propDyList = getPropInfoList(caseDataDynamicObject.getLong("id"));
		fillMetadataGenFieldParam(metadataGenParam, propDyList);
		return metadataGenParam;
	}

	@Override
	protected List<DynamicObject> getPropInfoList(Long logicEntityId) {
		// Keeps only properties of type "10" with cusstatus "1" whose ids are among the snapshot
		// ids, ordered by index.
		QFilter qFilter = new QFilter("proptype", "=", "10");
		qFilter.and("cusstatus", "=", "1");
		qFilter.and("id", "in", propIds);
		return propDomainService.getPropsByEntityIdAndQFilter(logicEntityId, qFilter, "index");
	}

	/**
	 * Nothing is done after generation for this case type.
	 */
	@Override
	public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String, Object> runContextMap) {

	}
}
