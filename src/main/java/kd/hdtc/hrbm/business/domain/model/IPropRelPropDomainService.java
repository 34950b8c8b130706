/*
 * Declares field-to-field relation access: reading relations by source field or by source entity
 * and relation type, and saving copied fields together with their relations from an entry
 * collection.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IPropRelPropDomainService {

    /**
     * 根据字段id获取字段关联关系
     * @param propId 字段id
     * @return DynamicObject[]
     */
    DynamicObject[] getPropRelPropInfoBySourcePropId(Long propId);

    /**
     * 根据实体id获取字段关联关系
     */
    List<DynamicObject> getProRelByEntityIdAndRelType(Long sourceLogicEntityId, String sameEntity);

    /**
     * 保存复制字段已经关联关系
     */
    void saveCopyProRel(DynamicObjectCollection entry, List<DynamicObject> list);
}
