/*
 * Creates task records and runs them. generateTaskRecord writes the root task and its detail rows
 * in a transaction of its own, inside a TaskGenContext created for the task id, run parameters and
 * scene. run rebuilds the run context for a stored task and executes one TaskServiceImpl per
 * detail row in the order queried, stopping at the first failure. It then invokes the callback
 * handles named in the context and marks the task successful. Both methods remove their thread
 * context in finally blocks.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.CaseRuleHandleFactory;
import kd.hdtc.hrbm.business.domain.caserule.handle.ICaseRuleHandle;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hdtc.hrbm.business.domain.task.ITaskService;
import kd.hdtc.hrbm.business.domain.task.bo.TaskDetailBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskGenContext;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.entity.ITaskDetailEntityService;
import kd.hdtc.hrbm.business.domain.task.entity.ITaskRecordEntityService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * <p>
 * <strong>描述: 任务记录信息处理领域实现类 </strong><br>
 */
public class TaskRecordDomainServiceImpl implements ITaskRecordDomainService {

    private static final Log LOG = LogFactory.getLog(TaskRecordDomainServiceImpl.class);

    private final ITaskRecordEntityService taskRecordEntityService = ServiceFactory.getService(ITaskRecordEntityService.class);

    private final ITaskDetailEntityService iTaskDetailEntityService = ServiceFactory.getService(ITaskDetailEntityService.class);


    @Override
    public long generateTaskRecord(long sceneManagerId, String runParamStr, String callbackServiceName) {
        long taskId = ID.genLongId();
        // 开启新的事务，确保任务初始化的数据一定入库
        TXHandle required = null;
        try {
            // requiresNew opens a transaction separate from any caller's; on an exception it is
            // marked for rollback and the exception is rethrown, and in every case it is closed.
            required = TX.requiresNew();
            TaskGenContext.create(taskId, runParamStr, sceneManagerId);
            // 1、新增根任务信息
            taskRecordEntityService.createNewTaskRecord(taskId, sceneManagerId, runParamStr, callbackServiceName);
            // 2、生成明细信息
            TaskDetailBo taskDetailBo = new TaskDetailBo();
            taskDetailBo.createTaskDetail();
        } catch (Exception e) {
            if (required != null) {
                required.markRollback();
            }
            throw e;
        } finally {
            // The context is cleared before the transaction closes, on success and on failure.
            TaskGenContext.remove();
            if (required != null) {
                required.close();
            }
        }
        return taskId;
    }

    @Override
    public boolean run(long taskId) {
        // An unknown id fails with HRDBSBizException before any context is created.
        if (!taskRecordEntityService.isExists(new QFilter("id", "=", taskId))) {
            throw new HRDBSBizException("task is not exist, taskId : " + taskId);
        }
        try {
            TaskRunContext.create(taskId);
            TaskRunContext.get().init();
            List<ITaskService> taskServiceList = this.buildTaskServiceList();
            for (ITaskService iTaskService : taskServiceList) {
                // A step returning false ends the run with false; the finally still removes the
                // context, no callback runs and the task is not marked successful.
                if (!iTaskService.run()) {
                    return false;
                }
            }
            // 回调执行的方法
            List<ICaseRuleHandle> caseRuleHandleList = this.getCaseRuleHandleList();
            for (ICaseRuleHandle iCaseRuleHandle : caseRuleHandleList) {
                // Each handle gets the case id and the full context map left by the steps, in the
                // order the names were listed.
                iCaseRuleHandle.callback(TaskRunContext.get().getExtCaseManageId(), TaskRunContext.get().getRunContextMap());
            }
        } finally {
            TaskRunContext.remove();
        }
        // Reached only when every step returned true and no exception was thrown.
        taskRecordEntityService.successTaskRecord(taskId);
        return true;
    }

    private List<ICaseRuleHandle> getCaseRuleHandleList() {
        // A missing context or callbackService value gives an empty name and so no handles.
        String serviceName = Optional.ofNullable(TaskRunContext.get()).map(it -> (String) it.getContextValue("callbackService")).orElseGet(() -> "");
        if (StringUtils.isEmpty(serviceName)) {
            return Lists.newArrayList();
        }
        // Names are split on semicolons and trimmed, e.g. "a; b" gives a and b.
        List<String> handleNameList = Splitter.on(";").trimResults().splitToList(serviceName);
        return handleNameList.stream().map(handleName -> CaseRuleHandleFactory.getCaseRuleHandle(handleName)).collect(Collectors.toList());
    }

    private List<ITaskService> buildTaskServiceList() {
        List<DynamicObject> taskDetailList = iTaskDetailEntityService.queryTaskDetailList(TaskRunContext.get().getTaskId());
        return taskDetailList.stream().map(taskDetail -> new TaskServiceImpl(taskDetail)).collect(Collectors.toList());
    }

    @Override
    public void retry(long taskId) {
        // Retry reruns every detail step of the task from the start, not just the failed one.
        this.run(taskId);
    }

    @Override
    public DynamicObject getTaskDetailById(Long id) {
        QFilter qFilter = new QFilter("id", "=", id);
        // Loads only the result field of the detail.
        return iTaskDetailEntityService.queryOne("result", qFilter.toArray());
    }

    @Override
    public DynamicObject getTaskDetailByTaskIdAndStatus(Long taskId, String execStatus) {
        QFilter qFilter = new QFilter("task", "=", taskId);
        qFilter.and("execstatus", "=", execStatus);
        // Loads only the operate name of a detail with the given task and execution status.
        return iTaskDetailEntityService.queryOne("operate.name", qFilter.toArray());
    }

}
