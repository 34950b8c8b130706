/*
 * Turns the operations configured for the current task into saved task detail rows. Each
 * configured operation is expanded through OperateGenerateBo.match, and duplicates by operation
 * number are dropped. The remaining operations are sorted by run sequence, and one detail record
 * is built per operation and saved in a single call.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.task.context.TaskGenContext;
import kd.hdtc.hrbm.business.domain.task.entity.ITaskDetailEntityService;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;

/**
 * 任务明细BO
 */
public class TaskDetailBo {

    private static final Log LOG = LogFactory.getLog(TaskDetailBo.class);

    private final ITaskDetailEntityService taskDetailEntityService = ServiceFactory.getService(ITaskDetailEntityService.class);

    private long taskId;

    private String runParamStr;

    private long sceneManagerId;

    private DataResultBo dataResultBo;

    private long sceneId;

    /**
     * Reads the task ID, run parameters and scene manager ID from TaskGenContext at construction,
     * so the context must be populated before a TaskDetailBo is created.
     */
    public TaskDetailBo() {
        taskId = TaskGenContext.get().getTaskId();
        runParamStr = TaskGenContext.get().getRunParamStr();
        sceneManagerId = TaskGenContext.get().getSceneManagerId();
    }

    public void createTaskDetail() {
        List<OperateGenerateBo> operateGenerateBoList = getNeedRunOpList();
        // distinct keeps the first occurrence of each number and the sort is stable. For example,
        // A (seq 2) referencing B (seq 1), plus B configured alone, gives [A, B, B], then [A, B],
        // then [B, A].
        operateGenerateBoList = operateGenerateBoList.stream()
                .distinct()
                .sorted(Comparator.comparingInt(OperateGenerateBo::getSeq))
                .collect(Collectors.toList());
        List<DynamicObject> taskDetailDyList = operateGenerateBoList.stream()
                .map(it -> createTask(it))
                .collect(Collectors.toList());
        taskDetailEntityService.save(taskDetailDyList.toArray(new DynamicObject[0]));
    }

    public DynamicObject createTask(OperateGenerateBo operateGenerateBo) {
        DynamicObject taskDetailDynamicObject = taskDetailEntityService.generateEmptyDynamicObject();
        taskDetailDynamicObject.set("task", taskId);
        taskDetailDynamicObject.set("operate", operateGenerateBo.getOperateDynamicObject());
        // New rows are enabled with status C, and audit fields are filled in before the record is
        // returned.
        taskDetailDynamicObject.set("enable", "1");
        taskDetailDynamicObject.set("status", "C");
        DynamicObjectUtils.addAuditInfo(taskDetailDynamicObject);
        return taskDetailDynamicObject;
    }

    private List<OperateGenerateBo> getNeedRunOpList() {
        List<OperateGenerateBo> operateGenerateBoList = Lists.newArrayList();
        for(DynamicObject opDy : TaskGenContext.get().getOpDynamicObjectList()) {
            operateGenerateBoList.addAll(new OperateGenerateBo(opDy, runParamStr).match());
        }
        return operateGenerateBoList;
    }

}
