/*
 * Maintains rows of hrcs_permrelat, which link a main entity type and main permission item to
 * entry rows of related entity types. getDataEntityList turns PermRelateBo values into new header
 * objects with one entry per relate entry. existDyMap loads the stored rows for the same entity
 * types and keys them by entity type id and main permission item, the same pair dyKey reads from
 * the new objects.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.bo.PermRelateBo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * @Description 公共逻辑-权限与实体关联定义
 */
public abstract class CommonPermRelateDataServiceImpl extends PresetDataOperateServiceImpl {

    /**
     * 主权限与实体类型关联
     */
    private static final String ENTITY_NAME = "hrcs_permrelat";

    /**
     * Path to the id inside the entitytype reference; the query filter values and dyKey both read
     * it.
     */
    private static final String ENTITY_TYPE_ID = "entitytype.id";

    @Override
    protected String entityName() {
        return ENTITY_NAME;
    }

    /**
     * 根据对象类型与权限编码总表，生成授权命名-权限编码总表-可授权类型-权限编码集合（允许为空）
     *
     * @param permRelateBoList 授权命名-权限编码总表-可授权类型-权限编码集合
     * @return mainEntityType-应用标识-权限编码总表-实体编码动态对象列表
     */
    protected List<DynamicObject> getDataEntityList(List<PermRelateBo> permRelateBoList) {
        List<DynamicObject> list = Lists.newArrayListWithCapacity(permRelateBoList.size());
        for (PermRelateBo relateBo : permRelateBoList) {
            DynamicObject permRelateEntityDy = entityService.generateEmptyDynamicObject();
            // Entity type and business app are stored as references built from their ids, while
            // appcombo below holds the same app id as plain text.
            permRelateEntityDy.set("entitytype",
                    MetaFieldTypeUtils.buildDy("bos_entityobject", relateBo.getEntityObjectId()));
            permRelateEntityDy.set("bizapp",
                    MetaFieldTypeUtils.buildDy("bos_devportal_bizapp", relateBo.getAppId()));
            permRelateEntityDy.set("appcombo", relateBo.getAppId());
            permRelateEntityDy.set("mainpermitem", relateBo.getMainPermItemId());
            DynamicObjectCollection dynamicObjectCollection = permRelateEntityDy
                    .getDynamicObjectCollection("entryentity");
            // Adds one entry row per relate entry to the header's entryentity collection, in list
            // order.
            relateBo.getRelateEntryList().forEach(relateEntry -> {
                DynamicObject entry = dynamicObjectCollection.addNew();
                entry.set("entitytypeid",
                        MetaFieldTypeUtils.buildDy("bos_entityobject", relateEntry.getEntityObjectId()));
                entry.set("app",
                        MetaFieldTypeUtils.buildDy("bos_devportal_bizapp", relateEntry.getAppId()));
                // 权限项id与权限项取同一值
                entry.set("permitemid", relateEntry.getPermItemId());
                // Holds the same value as permitemid.
                entry.set("permitem", relateEntry.getPermItemId());
                // 非系统预置
                entry.set("issyspreset", Boolean.FALSE);
            });
            list.add(permRelateEntityDy);
        }
        return list;
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Empty input returns an empty map at once, with no query.
        if (CollectionUtils.isEmpty(dyList)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Selects stored rows whose entity type is among the new objects' entity type ids.
        QFilter qFilter = new QFilter("entitytype", "in",
                dyList.stream().map(dy -> dy.getString(ENTITY_TYPE_ID)).collect(Collectors.toSet()));
        List<DynamicObject> existList = entityService
                .queryOriginalList("id,entitytype.id,mainpermitem", qFilter.toArray());
        // Without a merge function, Collectors.toMap throws IllegalStateException when two stored
        // rows share entity type and main permission item, so each pair must be unique in storage.
        return existList.stream().collect(Collectors.toMap(this::dyKey, dy -> dy));
    }

    /**
     * 查询数据库权限关联对象的键，key为：主实体类型id+主权限页面id
     *
     * @param dy 权限关联对象
     * @return key
     */
    @Override
    protected String dyKey(DynamicObject dy) {
        // For example, entity type id E1 with main permission item P1 gives the key E1,P1.
        return dy.getString(ENTITY_TYPE_ID) + "," + dy.getString("mainpermitem");
    }
}
