/*
 * Looks up template-mapping records, each pairing a template reference with an optional JSON
 * mapping rule, through one entity service held in a field. Records can be found three ways: by a
 * fixed table of entity numbers plus a multi-line flag, by a rule string of the form
 * personType|mulLine, or by record ID. The ID lookup feeds the platform-template and
 * person-classify helpers. getTempMappingByRule rebuilds each stored rule's key with
 * generateRuleStr, so callers must build their rule string with that same method for keys to
 * match.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ITempMappingEntityService;
import kd.hdtc.hrbm.common.constant.TempMappingConstants;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class TempMappingDomainServiceImpl implements ITempMappingDomainService {

    /**
     * Obtained once per instance from ServiceFactory; every query in this class goes through it.
     */
    ITempMappingEntityService tempMappingEntityService = ServiceFactory.getService(ITempMappingEntityService.class);

    @Override
    public String generateRuleStr(String personType, String mulLine) {
        // Plain concatenation, so "2" and "true" give "2|true", and a null part becomes the text
        // "null".
        return personType + "|" + mulLine;
    }

    @Override
    public DynamicObject getTempMapping(String pidNumber, boolean mulLine) {
        // An empty entity number returns null without touching the database.
        if(StringUtils.isEmpty(pidNumber)){
            return null;
        }
        String tempMappingNumber = getTempMappingNumber(pidNumber, mulLine);
        // An unknown entity number maps to "", so no query runs and null is returned.
        if(StringUtils.isNotEmpty(tempMappingNumber)) {
            QFilter numberFilter = new QFilter("number", "=", tempMappingNumber);
            // Only id and template are loaded, so callers cannot read mappingrule from this
            // result.
            return tempMappingEntityService.queryOne("id,template", new QFilter[]{numberFilter});
        }
        return null;
    }

    private String getTempMappingNumber(String pidNumber, boolean mulLine) {
        String tempMappingNumber = "";
        // pidNumber is non-empty here because getTempMapping checks it first. For example,
        // hrpi_employee with mulLine true gives "1040_S", while hrpi_depemp and hcf_candidate
        // ignore the flag.
        switch (pidNumber) {
            case "hrpi_person":
                // 人员信息
                tempMappingNumber = mulLine ? "1020_S" : "1010_S";
                break;
            case "hrpi_employee":
                tempMappingNumber = mulLine ? "1040_S" : "1030_S";
                break;
            case "hrpi_depemp":
                tempMappingNumber = "1050_S";
                break;
            case "hcf_candidate":
                tempMappingNumber = "1060_S";
                break;
            default:
                break;
        }
        return tempMappingNumber;

    }

    @Override
    public DynamicObject getTempMappingByRule(String ruleStr) {
        // Every call loads all enabled records and rebuilds the whole key map, so the cost grows
        // with the number of enabled mappings.
        DynamicObject[] tempMapping = tempMappingEntityService.query("template,mappingrule", new QFilter[]{QFilterConstants.Q_ENABLE});
        Map<String, DynamicObject> tempMappingMap = Arrays.stream(tempMapping)
                .filter(dynamicObject -> HRStringUtils.isNotEmpty(dynamicObject.getString("mappingrule")))
                .collect(Collectors.toMap(dy -> {
                    String mappingRule = dy.getString("mappingrule");
                    if (HRStringUtils.isEmpty(mappingRule)) {
                        return "";
                    }
                    Map mappingRuleMap = (Map) JsonUtils.castType(mappingRule, Map.class);
                    // The key is built from the stored JSON fields, e.g.
                    // {"personType":"2","mulLine":"false"} becomes "2|false", to compare against
                    // ruleStr.
                    return this.generateRuleStr((String) mappingRuleMap.get("personType"), (String) mappingRuleMap.get("mulLine"));
                }, d -> d, (v1, v2) -> v1));
        // Returns null when no enabled record has a matching rule.
        return tempMappingMap.get(ruleStr);
    }

    /**
     * 根据映射规则ID获取数据映射关系
     * @param id 映射关系ID
     * @return 数据映射关系
     */
    @Override
    public DynamicObject getTempMappingById(Long id){

        return tempMappingEntityService.query("id,template", id);
    }

    /**
     * 根据是否受组织控制获取基础资料平台模板ID
     * @param controlEntity 是否受组织控制
     * @return 平台模板ID
     */
    @Override
    public  String getBaseDataPlatTemplateIdById(boolean controlEntity){
        // Uses the plain base-data mapping unless controlEntity is true, in which case the
        // org-controlled mapping constant is used instead.
        Long baseDataTemplateId = TempMappingConstants.BASEDATA_TEMPLATE_ID;
        if (controlEntity){
            baseDataTemplateId=TempMappingConstants.ORG_BASEDATA_TEMPLATE_ID;
        }
        return this.getPlatTemplateIdByTempMappingId(baseDataTemplateId);
    }

    /**
     * 根据数据映射关系ID获取平台模板ID
     * @param tempMappingId 数据映射关系ID
     * @return 平台模板ID
     */
    @Override
    public String getPlatTemplateIdByTempMappingId(Long tempMappingId) {
        // A null or 0 ID returns "" without a query.
        if(tempMappingId == null || tempMappingId == 0L){
            return "";
        }
        DynamicObject tempDyc = this.getTempMappingById(tempMappingId);
        // Reads the ID of the nested template object loaded by getTempMappingById's "id,template"
        // selection.
        DynamicObject templateEntity = tempDyc.getDynamicObject("template");

        return templateEntity.getString("id");
    }

    /**
     * 根据映射关系ID获取人员待同步实体类别
     * @param id 映射关系ID
     * @return 人员待同步实体类别
     */
    @Override
    public String getPersonClassify(Long id) {

        DynamicObject tempMapping = tempMappingEntityService.query("id,template, mappingrule", id);
        // A missing record and an empty rule both fall back to an empty string here, which leads
        // to "perattached".
        String mappingRule = Optional.ofNullable(tempMapping).map(dy -> dy.getString("mappingrule")).orElse("");
        if (HRStringUtils.isEmpty(mappingRule)) {
            return "perattached";
        }
        Map mappingRuleMap = (Map) JsonUtils.castType(mappingRule, Map.class);
        Object personType = mappingRuleMap.get("personType");
        // personType is compared against string literals, so 1 → perattached, 2 → empattached and
        // 3 → depempattached. A non-string JSON value such as the number 2 matches none of them
        // and gets the default.
        if ("1".equals(personType)) {
            return "perattached";
        }
        if ("2".equals(personType)) {
            return "empattached";
        }
        if ("3".equals(personType)) {
            return "depempattached";
        }
        return "perattached";
    }
}
