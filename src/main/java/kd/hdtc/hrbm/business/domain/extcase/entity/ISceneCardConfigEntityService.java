/*
 * Declares read queries over scene card settings, fetched by id or filtered by enabled state and
 * card type.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 场景卡片设置
 */
public interface ISceneCardConfigEntityService extends IBaseEntityService {

    DynamicObject[] queryByIdList(Collection<Long> sceneCardConfigIdList);

    DynamicObject queryById(Long sceneCardConfigId);

    DynamicObject[] queryAllEnableData();

    /**
     * Returns enabled cards whose card type and jump type both match one fixed code.
     */
    DynamicObject[] queryAllMulMainCardData();
}
