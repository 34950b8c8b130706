/*
 * Declares the logic entity service: building F7 filters for adding entity metadata, structuring
 * an entity from a MainEntityType and saving its relation, finding entities by business object,
 * id, number or sub-entity, and saving one. It also covers numbering helpers, namely an entity
 * number, an index, an app id, the maximum index for a table and a check that a number is enabled.
 * Separately, it adjusts export header mappings for custom columns.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

public interface ILogicEntityDomainService {
    List<QFilter> getAddEntityMetadataF7QFilter(Long bizObjId);

    /**
     * 保存结构化实体和实体结构化关联关系
     */
    DynamicObject structLogicEntityAndRel(String number, String name, MainEntityType mainEntityType, String appId);

    // 对象下面 的所有实体 BoId= ID
    DynamicObject[] getLogicEntityByBizObjId(Set<Long> parentBizObjIdSet);

    DynamicObject[] getRootLogicEntityByBizObjId(long bizObjId);

    List<DynamicObject> getLogicEntityByBizObjIdSet(Set<Long> bizObjectIds);

    DynamicObject getLogicEntityInfoById(Object logicEntityId);

    /**
     * Takes a list of ids and returns an array, unlike the single-id lookups that take an Object
     * id.
     */
    DynamicObject[] getLogicEntityInfoByIdList(List<Long> logicEntityIds);

    DynamicObject getValidLogicEntityInfoById(Object logicEntityId);

    DynamicObject[] getLogicEntityBySubLogicEntity(Long logicEntityId, Long subLogicEntityId);

    DynamicObject[] getLogicEntityInfoByNumber(String logicEntityNumber);

    void saveLogicEntity(DynamicObject addChildEntityLogicEntity);

    String getLogicEntityNumber(Long bizObjId, String entityName, Long logicEntityId);

    Integer getLogicEntityIndex(Long logicEntityId);

    /**
     * 处理自定义字段，修改表头映射 map, 删号标识输出字段的映射关系
     */
    void handleCustomColumn(ExportHeaderWriterFormat virtualExportHeaderWriterFormat, Map<String, String> removeColumnIndexMap, Map<String, String> bizFieldNumberSideMap);

    boolean existsLogicEntityByPidAndName(Long id, String entityName, Long bizObjId, Long id1);

    String getLogicEntityAppId(Long logicEntityId, String entityNumber, Long appModelVersion);

    String applyMaxIndex(String appId, String tableName, String entityNumber);

    boolean checkNumberIsEnable(String number, String appId);
}
