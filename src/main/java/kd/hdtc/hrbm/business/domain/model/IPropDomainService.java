/*
 * Declares the field service: structuring a field against a MainEntityType, saving fields with
 * their relations for a logic entity and app, several queries of an entity's fields that differ by
 * filter, ISV app, extension or white list, and lookups by id. It also hands out lists of new
 * field numbers or indexes, saves fields in bulk and maps source pids to a target entity.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public interface IPropDomainService {

    /**
     * 结构化字段和字段结构化关联关系
     */
    void structPropAndRel(MainEntityType mainEntityType, DynamicObject prop);

    /**
     * 保存字段以及字段关联关系
     */
    void savePropAndPropRel(DynamicObjectCollection entity, long logicEntityId, String appId);

    List<DynamicObject> getPropInfobyLogicEntityId(long logicEntityId);

    /**
     * Batch form of the lookup: takes many logic entity ids and returns a two-level map keyed by
     * Long, down to single DynamicObjects.
     */
    Map<Long, Map<Long, DynamicObject>> getPropInfoMapByLogicEntityId(Collection<Long> logicEntityIds);

    List<DynamicObject> getAllPropInfoByLogicEntityId(long logicEntityId);

    List<DynamicObject> getExcludeWhitePropInfobyLogicEntityId(long logicEntityId);

    List<DynamicObject> getPropByEntityIdAndIsv(Long logicEntityId, String modelAppId);

    List<DynamicObject> getPropByEntityIdAndExtends(Long logicEntityId);

    List<DynamicObject> getPropsByEntityIdAndQFilter(Long logicEntityId, QFilter orderFilter, String fieldNames);

    List<DynamicObject> getPropInfoByIds(Collection<Long> propIds);

    //根据logicEntityId 获取长度为count 的索引list
    LinkedList<String> getPropNumberList(int count, Long logicEntityId, DynamicObjectCollection entitys);

    /**
     * Overload that adds a number prefix and a previous number alongside the count, logic entity
     * id and entities.
     */
    LinkedList<String> getPropNumberList(int count, Long logicEntityId, String propNumberPrefix, String previousNumber, DynamicObjectCollection entitys);

    /**
     * Unlike getPropNumberList, returns Integer indexes and takes the count as its second
     * argument.
     */
    LinkedList<Integer> getPropIndexList(Long logicEntityId, int count);

    // 批量保存字段
    void batchSaveProp(List<DynamicObject> insertProps);

    /**
     * 查询目标logicEntityId条件下的pid
     */
    List<Long> getTargetPropIdList(Long targetLogicEntityId, List<Long> sourcePids);

    /**
     * 较轻量查询，
     * @param propIds
     * @return 获取字段id,entityId,编码,allowNull,值类型,val
     */
    List<DynamicObject> getSimplePropList(Collection<Long> propIds);
}
