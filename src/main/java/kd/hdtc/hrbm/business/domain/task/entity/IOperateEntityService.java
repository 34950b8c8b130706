package kd.hdtc.hrbm.business.domain.task.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 操作实体服务接口类
 */
public interface IOperateEntityService extends IBaseEntityService {
    /**
     * 按照sceneManagerId获取操作动态实体集合
     *
     * @param sceneManagerId 异数情景管理分录id
     * @return 操作动态实体集合Map(key:操作编码,value:动态实体)
     */
    @Deprecated
    Map<String, DynamicObject> getOpDynamicObjectMap(long sceneManagerId);

    /**
     * 获取所有操作动态实体集合
     * @return 操作动态实体集合Map(key:操作编码,value:动态实体)
     */
    Map<String, DynamicObject> getAllOpDynamicObjectMap();
}
