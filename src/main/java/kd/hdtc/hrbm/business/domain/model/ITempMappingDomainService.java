package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 *
 * 数据权限域模板
 *      dataPlat personRangeTemplateId 数据平台人员范围组Id(下拉字段)
 *      dataPlat baseDataTemplateId 数据平台基础数据组Id(下拉字段)
 */
public interface ITempMappingDomainService {

    /**
     * 生成 规则字符串
     */
    String generateRuleStr(String typeEnum, String colType);


    /**
     * 根据编码获取数据
     * @param number 唯一编码
     * @return DynamicObject
     */
    DynamicObject getTempMapping(String number, boolean enable);

    /**
     * 获取tw_irr_data_org_temp
     */
    DynamicObject getTempMappingByRule(String rule);

    /**
     * These lookups take a boxed Long id, unlike getTempMapping, which looks up by number, and
     * getBaseDataPlatTemplateIdById above, which takes only a boolean.
     */
    DynamicObject getTempMappingById(Long id);

    /**
     * 获取 tw_irr_data_org_temp.personRangeTemplateId 数据平台人员范围组Id
     */
    String getBaseDataPlatTemplateIdById(boolean isBaseData);

    String getPlatTemplateIdByTempMappingId(Long id);

    String getPersonClassify(Long id);
}
