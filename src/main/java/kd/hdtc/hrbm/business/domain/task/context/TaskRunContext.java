/*
 * Per-thread context for running an asynchronous task, backed by its stored task record. create
 * only binds a bare context carrying the task id, so init must run before any lookup. init loads
 * the record, parses its execparam and execctx JSON into maps, and loads the scene and full
 * operation maps. Values passed to addContextValue are merged in memory and written straight back
 * to the record, so a later init for the same task reads them again. remove unbinds the context
 * from the thread.
 */
package kd.hdtc.hrbm.business.domain.task.context;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrbm.business.domain.task.entity.IOperateEntityService;
import kd.hdtc.hrbm.business.domain.task.entity.ITaskRecordEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 异数执行上下文
 */
public class TaskRunContext {
    private static final ITaskRecordEntityService TASK_RECORD_ENTITY_SERVICE = ServiceFactory.getService(ITaskRecordEntityService.class);
    private static final IExtCaseEntityService EXT_CASE_ENTITY_SERVICE = ServiceFactory.getService(IExtCaseEntityService.class);
    private static final IOperateEntityService OPERATE_ENTITY_SERVICE = ServiceFactory.getService(IOperateEntityService.class);
    
    private long taskId;
    private String runParamStr;
    private Map<String, Object> runParamMap;
    private String context;
    private Map<String, Object> runContextMap;
    private DynamicObject taskRecordDynamicObject;
    private Map<String, DynamicObject> operateMap;
    private Map<String, DynamicObject> allOperateMap;
    private long extCaseManageId;

    private TaskRunContext() {
    }

    public static TaskRunContext get() {
        return TASK_RUN_CONTEXT_THREAD_LOCAL.get();
    }

    /**
     * Public, but an instance made here is not bound to the thread, so get will not return it;
     * create is the path that binds.
     */
    public TaskRunContext(long taskId) {
        this.taskId = taskId;
    }

    public static TaskRunContext create(long taskId) {
        TaskRunContext taskRunContext = new TaskRunContext(taskId);
        TASK_RUN_CONTEXT_THREAD_LOCAL.set(taskRunContext);
        return TaskRunContext.get();
    }

    public static void remove() {
        TASK_RUN_CONTEXT_THREAD_LOCAL.remove();
    }

    @SuppressWarnings("unchecked")
    public void init() {
        taskRecordDynamicObject = TASK_RECORD_ENTITY_SERVICE.queryTaskRecord(taskId);
        runParamStr = taskRecordDynamicObject.getString("execparam");
        context = taskRecordDynamicObject.getString("execctx");
        // An empty execctx starts an empty insertion-ordered map instead of parsing; a record made
        // by createNewTaskRecord already holds a callbackService entry here.
        runContextMap = StringUtils.isEmpty(context) ? Maps.newLinkedHashMap() : (Map<String, Object>) JsonUtils.castType(context, Map.class);
        // Requires the record to reference an extcasemanage entry; its id selects the scene's
        // operations.
        operateMap = EXT_CASE_ENTITY_SERVICE.getOpDynamicObjectMap(taskRecordDynamicObject.getDynamicObject("extcasemanage").getLong("id"));
        allOperateMap = OPERATE_ENTITY_SERVICE.getAllOpDynamicObjectMap();
        runParamMap = StringUtils.isEmpty(runParamStr) ? Maps.newLinkedHashMap() : (Map<String, Object>) JsonUtils.castType(runParamStr, Map.class);
        extCaseManageId = Optional.ofNullable(taskRecordDynamicObject)
                .map(it -> it.getDynamicObject("extcasemanage"))
                .map(it -> it.getLong("id"))
                .orElseGet(() -> 0L);
    }

    /**
     * 按照操作编号获取操作动态对象
     *
     * @param refOpNumber 操作编号
     * @return 操作动态对象
     */
    public DynamicObject getOperateDyByNumber(String refOpNumber) {
        DynamicObject operateDy = operateMap.get(refOpNumber);
        if (operateDy != null) {
            return operateDy;
        }
        return allOperateMap.get(refOpNumber);
    }

    @SuppressWarnings("unchecked")
    public <T> T getContextValue(String ctxKey) {
        return (T) runContextMap.get(ctxKey);
    }

    public void addContextValue(Map<String, Object> paramMap) {
        if (CollectionUtils.isEmpty(paramMap)) {
            return;
        }
        // Keys already present are overwritten by the incoming map, and the whole map, not just
        // the new keys, is serialized into execctx.
        runContextMap.putAll(paramMap);
        taskRecordDynamicObject.set("execctx", JsonUtils.toStr(runContextMap));
        // Saved in its own new transaction, apart from any transaction the caller holds.
        TASK_RECORD_ENTITY_SERVICE.saveContextInTrans(taskRecordDynamicObject);
    }

    private static final ThreadLocal<TaskRunContext> TASK_RUN_CONTEXT_THREAD_LOCAL = new ThreadLocal<>();

    public long getTaskId() {
        return taskId;
    }

    public String getRunParamStr() {
        return runParamStr;
    }

    public Object getRunParamByKey(String key) {
        // Tolerates a context whose init has not run, returning null instead of failing.
        return runParamMap == null ? null : runParamMap.get(key);
    }

    public Map<String, Object> getRunParamMap() {
        // Returns a read-only snapshot, so callers cannot change the context through it.
        return ImmutableMap.copyOf(runParamMap);
    }

    public Map<String, Object> getRunContextMap() {
        return ImmutableMap.copyOf(runContextMap);
    }

    public long getExtCaseManageId() {
        return extCaseManageId;
    }
}
