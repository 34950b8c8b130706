/*
 * Builds the JSON run parameters for an onboarding person-info case rule and saves entity cards
 * after the run. generateRunParamStr merges several parts into one map: the base result map, the
 * model number, every entry of the rule's caserule JSON, a change flag, a fixed app id, and
 * metadata-generation parameters built from filtered properties. getShowChanged compares the
 * rule's ismul and showtype with the enabled onboarding configuration of the same model.
 * endOperate reads edit entity numbers from the run context, deletes the model's cards when an old
 * number is recorded, and then saves cards for the new number.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.hr;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.handle.AbstractCaseRuleHandle;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 入职人员信息维护 案例规则处理
 *
 */
public class OnBrdPersonCaseRuleHandle extends AbstractCaseRuleHandle {
    /**
     * 属性操作服务
     */
    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

    /**
     * 入职人员信息配置服务
     */
    private final IBaseEntityService onBrdConfigService = CommonEntityServiceFactory.getEntityService("hom_peronbrdinfoconf");

    /**
     * 卡片实体操作服务
     */
    private final IEntityCardDomainService entityCardDomainService = ServiceFactory.getService(IEntityCardDomainService.class);

    @Override
    public String generateRunParamStr(DynamicObject caseManageData) {
        // The caserule text is parsed into a map. Its entries are put after modelEntityNumber, so
        // a caserule key of that name overrides it. showChange, appId and data are put afterwards
        // and win over caserule keys with the same names.
        Map<String, Object> caseRuleMap = JsonUtils.castType(caseManageData.getString("caserule"), Map.class);
        DynamicObject bizModelDy = caseManageData.getDynamicObject("bizmodel");
        String modelEntityNumber = bizModelDy.getString("number");
        Map<String, Object> paramMap = initResultMap(bizModelDy);
        paramMap.put("modelEntityNumber", modelEntityNumber);
        paramMap.putAll(caseRuleMap);
        paramMap.put("showChange", getShowChanged(modelEntityNumber, caseRuleMap));
        paramMap.put("appId", "hom");
        paramMap.put("data", buildSourceMetadataGen(bizModelDy));
        return JsonUtils.toStr(paramMap);
    }

    private MetadataGenParam buildSourceMetadataGen(DynamicObject bizModelDy) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        List<DynamicObject> propDyList;
        // Goes through the overridden getPropInfoList, so only the filtered properties become
        // metadata fields.
        propDyList = getPropInfoList(bizModelDy.getLong("id"));
        fillMetadataGenFieldParam(metadataGenParam, propDyList);
        return metadataGenParam;
    }

    /**
     * 获取前后是否有改变
     *
     * @param modelEntityNumber 模型实体编码
     * @param caseRuleMap       新的配置数据
     * @return 结果 1:有变化  0:无变化
     */
    private String getShowChanged(String modelEntityNumber, Map<String, Object> caseRuleMap) {
        String showChange = "0";
        QFilter qFilter = new QFilter("obj", "=", modelEntityNumber);
        qFilter.and("enable", "=", "1");
        // With no enabled configuration for the model, "0" (unchanged) is returned.
        DynamicObject configDy = onBrdConfigService.queryOne("ismul,showtype", qFilter.toArray());
        if (configDy == null) {
            return showChange;
        }
        // The boolean becomes "1" or "0" so it can be compared with the caserule value by
        // String.equals. A non-string value, such as a number 1, never matches and so reports a
        // change. Example: config ismul true, rule ismul "1" and the same showtype give "0"; rule
        // ismul "0" gives "1".
        String mul = configDy.getBoolean("ismul") ? "1" : "0";
        if (!mul.equals(caseRuleMap.get("ismul"))) {
            return "1";
        }
        if (!configDy.getString("showtype").equals(caseRuleMap.get("showtype"))) {
            return "1";
        }
        return showChange;
    }

    @Override
    protected void fillFieldParam(FieldParam fieldParam, DynamicObject field) {
        // The field row is not read; each field parameter only has automatic field-name generation
        // switched off.
        fieldParam.cancelAutoGenFieldName();
    }

    @Override
    protected List<DynamicObject> getPropInfoList(Long logicEntityId) {
        // Keeps properties with proptype "10" and cusstatus "1", leaves out the keys id, candidate
        // and issingle, and orders the result by index.
        QFilter qFilter = new QFilter("proptype", "=", "10");
        qFilter.and("cusstatus", "=", "1");
        qFilter.and("propkey", "not in", Arrays.asList("id", "candidate", "issingle"));
        return propDomainService.getPropsByEntityIdAndQFilter(logicEntityId, qFilter, "index");
    }

    @Override
    public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String, Object> runContextMap) {
        long bizModelId = extCaseManageDynamicObject.getLong("bizmodel.id");
        String oldEditEntityNumber = (String) runContextMap.get("oldEditEntityNumber");
        // The cards are deleted only when the context holds a non-empty old edit entity number. A
        // non-String value under that key throws ClassCastException at the cast.
        if (StringUtils.isNotEmpty(oldEditEntityNumber)) {
            entityCardDomainService.deleteByLogicEntityIds(Sets.newHashSet(bizModelId));
        }
        String entityNumber = (String) runContextMap.get("editEntityNumber");
        // The save runs whether or not the delete ran. It comes after the delete so the freshly
        // saved cards are not removed.
        entityCardDomainService.saveEntityCardAndRelEntityCard(bizModelId, entityNumber);
    }
}
