package kd.hdtc.hrbm.business.domain.task.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 异数记录实体服务接口类
 */
public interface ITaskRecordEntityService extends IBaseEntityService {

    /**
     * 创建一个新的的运行异数任务
     *
     * @param taskId              任务id
     * @param sceneManagerId      扩展情景管理单id
     * @param runParamStr         任务参数数据
     * @param callbackServiceName 回调服务
     */
    void createNewTaskRecord(long taskId, long sceneManagerId, String runParamStr, String callbackServiceName);

    /**
     * 按照任务id获取任务记录实体
     *
     * @param taskId 任务id
     */
    DynamicObject queryTaskRecord(long taskId);

    /**
     * 保存异数任务上下传数据
     *
     * @param taskRecordDynamicObject 异数任务记录动态对象
     */
    void saveContextInTrans(DynamicObject taskRecordDynamicObject);


    /**
     * 异数任务执行成功
     * @param taskId 异数执行id
     */
    void successTaskRecord(long taskId);

}
