/*
 * Maintains rows of hrcs_entityforbid, the entity-forbid relations to main permissions, through
 * the PresetDataOperateServiceImpl hooks. getDataEntityList turns EntityForbidBo values into new
 * dynamic objects. existDyMap loads the stored rows that share their entity type ids and keys them
 * by dyKey, which is built from the same four fields the new objects carry.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.bo.EntityForbidBo;

/**
 * @Description 公共逻辑-主权限-实体禁用关联定义
 */
public abstract class CommonEntityForbidServiceImpl extends PresetDataOperateServiceImpl {

    /**
     * 主权限实体禁用关联
     */
    private static final String ENTITY_NAME = "hrcs_entityforbid";

    @Override
    protected String entityName() {
        return ENTITY_NAME;
    }

    /**
     * 根据对象类型与权限编码总表，生成业务对象类型-应用标识-权限编码总表-业务状态与实体禁用类型列表（允许为空）
     *
     * @param entityForbidList 业务对象类型-应用标识-权限编码总表-业务状态与实体禁用类型列表
     * @return 实体禁用类型-权限编码总表-业务状态-应用标识动态对象列表
     */
    protected List<DynamicObject> getDataEntityList(List<EntityForbidBo> entityForbidList) {
        // Makes one new empty object per business object and copies the entity type id,
        // application, permission item and forbid type as plain values.
        List<DynamicObject> entityForbidDynList = Lists.newArrayListWithExpectedSize(entityForbidList.size());
        entityForbidList.forEach(entityForbid -> {
            DynamicObject entityForbidDyn = entityService.generateEmptyDynamicObject();
            entityForbidDyn.set("entitytypeid", entityForbid.getEntityTypeId());
            entityForbidDyn.set("app", entityForbid.getApp());
            entityForbidDyn.set("permitem", entityForbid.getPermItem());
            entityForbidDyn.set("forbidtype", entityForbid.getForbidType());
            entityForbidDynList.add(entityForbidDyn);
        });
        return entityForbidDynList;
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Limits the query to stored rows whose entitytypeid is among those of the new objects;
        // the set removes repeated ids.
        QFilter qFilter = new QFilter("entitytypeid", "in",
                dyList.stream().map(dy -> dy.getString("entitytypeid")).collect(Collectors.toSet()));
        List<DynamicObject> existList = entityService
                .queryOriginalList("id,entitytypeid,permitem,forbidtype,app", qFilter.toArray());
        // If two stored rows produce the same key, the merge function keeps the first one.
        return existList.stream().collect(Collectors.toMap(this::dyKey, dy -> dy, (k1, k2) -> k1));
    }

    /**
     * 实体禁用关联对象key为：实体类型id+应用+主权限页面id+禁用类型
     *
     * @param dy 实体禁用关联对象
     * @return key
     */
    @Override
    protected String dyKey(DynamicObject dy) {
        // Joins the four fields with commas, for example typeA,appB,permC,1; two rows match only
        // when all four values are equal.
        return dy.getString("entitytypeid") + "," + dy.getString("app") + ","
                + dy.getString("permitem") + "," + dy.getString("forbidtype");
    }

    @Override
    protected boolean callOpFlag() {
        return false;
    }
}
