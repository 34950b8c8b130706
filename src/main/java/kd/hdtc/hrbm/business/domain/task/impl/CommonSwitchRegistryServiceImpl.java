/*
 * Maintains rows of hies_switchregistry, the operation switch registrations, through the
 * PresetDataOperateServiceImpl hooks. getDataEntityList maps each SwitchRegistryBo to a new
 * dynamic object. existDyMap loads the stored registrations for the same form entities and keys
 * them by entity id plus operation type, the same pair that dyKey reads from the new objects.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.bo.SwitchRegistryBo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * @Description 公共逻辑-开关注册定义
 */
public abstract class CommonSwitchRegistryServiceImpl extends PresetDataOperateServiceImpl {

    /**
     * 开关注册
     */
    private static final String ENTITY_NAME = "hies_switchregistry";

    @Override
    protected String entityName() {
        return ENTITY_NAME;
    }

    /**
     * 根据开关注册参数生成开关注册动态对象列表
     *
     * @param switchRegistryBoList 开关注册参数列表
     * @return 开关注册动态对象列表
     */
    protected List<DynamicObject> getDataEntityList(List<SwitchRegistryBo> switchRegistryBoList) {
        // One new object per business object, in input order; an empty list gives an empty result.
        return switchRegistryBoList.stream().map(switchRegistryBo -> {
            DynamicObject switchRegistryDy = entityService.generateEmptyDynamicObject();
            switchRegistryDy.set("number", switchRegistryBo.getNumber());
            switchRegistryDy.set("name", switchRegistryBo.getName());
            // The entity is stored as a reference to bos_formmeta built from its id, so dyKey can
            // read entity.id.
            switchRegistryDy.set("entity",
                    MetaFieldTypeUtils.buildDy("bos_formmeta", switchRegistryBo.getEntity()));
            // The business app reference points to hbp_devportal_bizapp.
            switchRegistryDy.set("bizapp",
                    MetaFieldTypeUtils.buildDy("hbp_devportal_bizapp", switchRegistryBo.getBizapp()));
            switchRegistryDy.set("oldop", switchRegistryBo.getOldOp());
            switchRegistryDy.set("newop", switchRegistryBo.getNewOp());
            switchRegistryDy.set("optype", switchRegistryBo.getOpType());
            switchRegistryDy.set("permitem", switchRegistryBo.getPermItem());
            switchRegistryDy.set("enablestatus", switchRegistryBo.getEnableStatus());
            return switchRegistryDy;
        }).collect(Collectors.toList());
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Empty input returns an empty map without querying.
        if (CollectionUtils.isEmpty(dyList)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Matches stored registrations by the ids of the new objects' entity references.
        QFilter qFilter = new QFilter("entity", "in",
                dyList.stream().map(dy -> dy.getString("entity.id")).collect(Collectors.toSet()));
        // Loads complete stored objects rather than a subset of fields.
        DynamicObject[] array = entityService.loadDynamicObjectArray(qFilter.toArray());
        // Without a merge function, Collectors.toMap throws IllegalStateException when two stored
        // registrations share entity and operation type.
        return Arrays.stream(array).collect(Collectors.toMap(this::dyKey, dy -> dy));
    }

    /**
     * 开关注册对象key为：实体id+操作类型
     *
     * @param dy 开关注册对象
     * @return key
     */
    @Override
    protected String dyKey(DynamicObject dy) {
        // For example, entity id F1 and operation type save give the key F1,save.
        return dy.getString("entity.id") + "," + dy.getString("optype");
    }

}
