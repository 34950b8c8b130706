package kd.hdtc.hrbm.business.domain.task;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任务记录领域服务接口类
 **/
public interface ITaskRecordDomainService {

    /**
     * 新增任务
     *
     * @param taskId        任务ID
     * @param runType       运行类型
     * @param operateStatus 操作状态
     */
    long generateTaskRecord(long taskId, String runType, String operateStatus);

    /**
     * 执行任务
     *
     * @param taskId 任务ID
     */
    boolean run(long taskId);

    /**
     * Retries the task with this id; unlike run, it reports no outcome.
     */
    void retry(long taskId);

    /**
     * 根据任务详情id获取任务详情
     *
     * @param taskDetailId 任务详情id
     */
    DynamicObject getTaskDetailById(Long taskDetailId);

    /**
     * 根据任务id获取任务详情
     *
     * @param taskId 任务id
     * @param status 任务详情状态
     */
    DynamicObject getTaskDetailByTaskIdAndStatus(Long taskId, String status);
}
