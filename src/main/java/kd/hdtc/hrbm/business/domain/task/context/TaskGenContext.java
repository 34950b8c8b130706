/*
 * Holds, per thread, what task generation needs: the task id, its raw run parameters, the scene
 * manager id and two operation maps keyed by operation number. create loads both maps through the
 * entity services and binds the context to the current thread. After that, get returns it anywhere
 * on that thread until remove unbinds it. Number lookups try the scene's own operations before the
 * full operation set.
 */
package kd.hdtc.hrbm.business.domain.task.context;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrbm.business.domain.task.entity.IOperateEntityService;

/**
 * 任务生成时的操作动态对象上下文信息
 */
public class TaskGenContext {
    /**
     * 扩展情景服务
     */
    private static final IExtCaseEntityService EXT_CASE_ENTITY_SERVICE = ServiceFactory.getService(IExtCaseEntityService.class);

    private static final IOperateEntityService OPERATE_ENTITY_SERVICE = ServiceFactory.getService(IOperateEntityService.class);

    private long taskId;
    private String runParamStr;
    private long sceneManagerId;
    /**
     * Operations of the given scene only, keyed by number; filled once in create and the sole
     * source for the sorted list.
     */
    private Map<String, DynamicObject> operateMap = null;
    /**
     * Every operation keyed by number, used only as the fallback when a number is missing from the
     * scene map.
     */
    private Map<String, DynamicObject> allOperateMap = null;

    private TaskGenContext(long taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns null on a thread where create has not run, or after remove.
     */
    public static TaskGenContext get() {
        return TASK_GEN_CONTEXT_THREAD_LOCAL.get();
    }

    public static TaskGenContext create(long taskId, String runParamStr, long sceneManagerId) {
        TaskGenContext taskGenContext = new TaskGenContext(taskId);
        taskGenContext.runParamStr = runParamStr;
        taskGenContext.sceneManagerId = sceneManagerId;
        taskGenContext.operateMap = EXT_CASE_ENTITY_SERVICE.getOpDynamicObjectMap(sceneManagerId);
        taskGenContext.allOperateMap = OPERATE_ENTITY_SERVICE.getAllOpDynamicObjectMap();
        // Binding replaces any context already on this thread, so a second create on the same
        // thread overwrites the first.
        TASK_GEN_CONTEXT_THREAD_LOCAL.set(taskGenContext);
        return get();
    }

    public static void remove() {
        TASK_GEN_CONTEXT_THREAD_LOCAL.remove();
    }

    /**
     * 按照操作编号获取操作动态对象
     *
     * @param refOpNumber 操作编号
     * @return 操作动态对象
     */
    public DynamicObject getOperateDyByNumber(String refOpNumber) {
        // A scene operation wins over one with the same number in the full set; the result is null
        // only if neither map has the number.
        DynamicObject operateDy = operateMap.get(refOpNumber);
        if (operateDy != null) {
            return operateDy;
        }
        return allOperateMap.get(refOpNumber);
    }

    /**
     * 获取所有操作动态对象
     *
     * @return 操作动态对象集合
     */
    public List<DynamicObject> getOpDynamicObjectList() {
        // Sorts by the runseq field ascending, e.g. runseq 3, 1, 2 gives 1, 2, 3; operations
        // outside the scene map are never included.
        return operateMap.entrySet().stream()
                .map(Map.Entry::getValue)
                .sorted(Comparator.comparingInt(o -> o.getInt("runseq")))
                .collect(Collectors.toList());
    }

    private static final ThreadLocal<TaskGenContext> TASK_GEN_CONTEXT_THREAD_LOCAL = new ThreadLocal<>();

    public long getTaskId() {
        return taskId;
    }

    public String getRunParamStr() {
        return runParamStr;
    }

    public long getSceneManagerId() {
        return sceneManagerId;
    }

}
