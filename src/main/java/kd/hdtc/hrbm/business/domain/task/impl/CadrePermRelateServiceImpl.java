/*
 * Turns main permission items and entity type ids into permission relations for one entity type,
 * all under one fixed application id. Each main permission item becomes one PermRelateBo that
 * holds one entry per entity type id. The inherited getDataEntityList then turns these business
 * objects into hrcs_permrelat dynamic objects.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.bo.PermRelateBo;
import kd.hdtc.hrbm.business.domain.task.bo.PermRelateEntryBo;

/**
 * @Description 干部保存权限关联
 */
public abstract class CadrePermRelateServiceImpl extends CommonPermRelateDataServiceImpl {

    /**
     * 生成权限-权限关联数据集合，一个权限编码对应一个权限关联
     *
     * @param entityType 登记类型
     * @return 权限关联与权限分配关联的权限编码对象列表
     */
    @SuppressWarnings("unused")
    private List<PermRelateBo> buildPermRelateList(String entityType, List<String> mainPermItemList,
            List<String> entityTypeIdList, String bizType) {

        // Creates one relation per main permission item; for example, 2 items and 3 entity type
        // ids give 2 relations with 3 entries each.
        List<PermRelateBo> list = Lists.newArrayListWithCapacity(mainPermItemList.size());
        // 获取应用id
        String appId = "3CUZVOXOG9E8";
        // Each entry repeats the relation's main permission item and application id, and varies
        // only the entity type id.
        mainPermItemList.forEach(mainPermItem -> {
            List<PermRelateEntryBo> entryList = Lists.newArrayListWithCapacity(entityTypeIdList.size());
            entityTypeIdList
                    .forEach(entityTypeId -> entryList.add(new PermRelateEntryBo(entityTypeId, appId, mainPermItem)));
            list.add(new PermRelateBo(entityType, appId, mainPermItem, entryList));
        });
        return list;
    }

    /**
     * 根据登记类型获取关联的权限编码列表
     *
     * @param entityType       登记类型
     * @param mainPermItemList 主权限列表
     * @param entityTypeIdList 实体列表
     * @param bizType          生成业务类型
     * @return 干部-权限关联动态对象列表
     */
    @SuppressWarnings("unused")
    protected List<DynamicObject> getDataEntityList(String entityType, List<String> mainPermItemList,
            List<String> entityTypeIdList, String bizType) {
        // Builds the business objects first and then passes them to the inherited overload that
        // creates the dynamic objects; an empty mainPermItemList gives an empty result.
        List<PermRelateBo> permRelateList = buildPermRelateList(entityType, mainPermItemList, entityTypeIdList,
                bizType);
        // 生成权限-权限关联数据（允许为空）
        return getDataEntityList(permRelateList);
    }
}
