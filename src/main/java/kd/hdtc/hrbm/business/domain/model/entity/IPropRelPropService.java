package kd.hdtc.hrbm.business.domain.model.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 字段关联字段
 */
public interface IPropRelPropService extends IBaseEntityService {

    /**
     * 根据属性ID和classtype获取关系
     *
     * @param propIds   属性唯一标识
     * @param classtype 类型
     * @return 关系
     */
    DynamicObject[] getPropRelByPropIds(List<Long> propIds, String classtype);

    /**
     * 根据属性IDs 获取对应关系
     *
     * @param propIdSet 属性IdSet
     * @return 字段关联字段Dy
     */
    List<DynamicObject> getPropRelBysourceEntityIds(Set<Long> propIdSet);

}
