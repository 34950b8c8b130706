/*
 * Builds the JSON run parameters for generating a physical entity from the business model on the
 * case record. After the run it does nothing. generateRunParamStr collects the model number, its
 * short form, the app id and a single-line flag. It adds a field list made from filtered props
 * through the inherited fillMetadataGenFieldParam. Subclass extras and then the parsed caserule
 * JSON are merged at the end.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 生成前端定义的物理实体
 */
public class PersonFileCaseRuleHandle extends AbstractCaseRuleHandle{

    private static final Log LOG = LogFactory.getLog(PersonFileCaseRuleHandle.class);
    protected final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);
    /**
     * Template identifiers checked against an entity's inherit path; containing any one of them
     * makes the model a single-line table.
     */
    private static final Set<String> SINGLE_LINE_TEMPLATE_SET = ImmutableSet.of("21ZNULG+9Q7D", "21YR3KJ5/NUQ",
            "3WTHZC5GT6Z5", "3WTITBQR9I40");

    @Override
    public String generateRunParamStr(DynamicObject caseManageData) {
        DynamicObject caseDataDynamicObject = caseManageData.getDynamicObject("bizmodel");
        // With no case record or no bizmodel the number falls back to empty, and the short model
        // number below is then empty too.
        String modelEntityNumber = Optional.ofNullable(caseManageData)
                .map(it -> it.getDynamicObject("bizmodel"))
                .map(it -> it.getString("number"))
                .orElse("");
        Map<String, Object> paramMap = initResultMap(caseDataDynamicObject);
        paramMap.put("modelEntityNumber",modelEntityNumber);
        paramMap.put("modelNumber",getModelNumber(modelEntityNumber));
        paramMap.put("appId",
                Optional.ofNullable(MetadataUtils.getMainEntityType(modelEntityNumber))
                        .map(MainEntityType::getAppId).orElse(""));
        paramMap.put("isSingleLineTable", isSingleLineTable(modelEntityNumber));
        paramMap.put("sourceData",buildSourceMetadataGen(caseDataDynamicObject));
        Map<String, Object> otherParamMap = getOtherParamMap(caseDataDynamicObject);
        if(!CollectionUtils.isEmpty(otherParamMap)){
            paramMap.putAll(otherParamMap);
        }
        // Kept as the final merge so caserule keys override same-named values such as appId set
        // above.
        paramMap.putAll((Map<String, Object>) JsonUtils.castType(caseManageData.getString("caserule"), Map.class));
        return JsonUtils.toStr(paramMap);
    }

    private MetadataGenParam buildSourceMetadataGen(DynamicObject bizModelDy) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        //处理属性信息
        List<DynamicObject> propDyList = getPropInfoList(bizModelDy.getLong("id"));
        fillMetadataGenFieldParam(metadataGenParam, propDyList);
        return metadataGenParam;
    }

    @Override
    protected List<DynamicObject> getPropInfoList(Long logicEntityId) {
        // Selects props with proptype 10 and cusstatus 1, excludes the keys id, person, issingle
        // and description, and sorts by index.
        QFilter qFilter = new QFilter("proptype", "=", "10");
        qFilter.and("cusstatus", "=", "1");
        qFilter.and("propkey", "not in", Arrays.asList("id", "person", "issingle", "description"));
        return propDomainService.getPropsByEntityIdAndQFilter(logicEntityId, qFilter, "index");
    }

    @Override
    protected void fillFieldParam(FieldParam fieldParam, DynamicObject field) {
        // The table field is copied only for multi-basedata fields or props whose isv matches the
        // fixed literal; any other field is not touched here.
        if(FieldTypeEnum.MULBASEDATAFIELD.getType().equals(fieldParam.getType()) || "kingdee".equals(field.getString("isv"))){
            fieldParam.setTableField(field.getString("tablefield"));
        }
    }

    // 子类特殊处理，指定不同类型下的不同参数
    protected Map<String, Object> getOtherParamMap(DynamicObject bizModelDy) {
        // With null, generateRunParamStr adds nothing; a subclass's map would be overridden only
        // by caserule keys.
        return null;
    }

    // 是否单行模型表
    private boolean isSingleLineTable(String modelEntityNumber) {
        // Gives false if the number has no main entity type, else true when its inherit path
        // contains one of the template ids.
        return Optional.ofNullable(MetadataUtils.getMainEntityType(modelEntityNumber))
                .map(MainEntityType::getInheritPath)
                .map(it -> SINGLE_LINE_TEMPLATE_SET.stream()
                        .anyMatch(tpl -> it.contains(tpl)))
                .orElse(false);
    }

    private static String getModelNumber(String modelEntityNumber) {
        // Takes what follows the last underscore: ab_cd gives cd, and a number without an
        // underscore is returned whole because lastIndexOf yields -1.
        return Optional.ofNullable(modelEntityNumber)
                .map(it -> it.substring(it.lastIndexOf("_") + 1))
                .orElse("");
    }

    @Override
    public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String,Object> runContextMap) {

    }
}
