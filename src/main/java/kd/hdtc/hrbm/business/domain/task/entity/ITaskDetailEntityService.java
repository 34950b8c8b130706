package kd.hdtc.hrbm.business.domain.task.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 异数执行详情实体服务接口类
 */
public interface ITaskDetailEntityService extends IBaseEntityService {

    /**
     * 按照任务id获取任务执行详情实体列表
     *
     * @param taskId 任务id
     * @return 任务执行详情实体列表
     */
    List<DynamicObject> queryTaskDetailList(long taskId);

    /**
     * 保存异数执行详情信息
     *
     * @param taskDetailDynamicObject 异数执行详情信息
     */
    void saveInTrans(DynamicObject taskDetailDynamicObject);
}
