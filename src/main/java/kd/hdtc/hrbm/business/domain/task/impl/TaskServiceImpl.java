/*
 * Runs one task detail record. It skips records already marked done and resolves the record's
 * operate through the shared TaskRunContext. It then hands the context's run parameters to the
 * operate service chosen for that operate. Status, timings, result JSON or error text are written
 * back onto the same DynamicObject, which is then saved in a transaction. A successful run also
 * stores its data result against the bizModelId and baseDatatype run parameters. Exceptions thrown
 * by the operation itself are caught and reported through the boolean return instead of being
 * rethrown.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Date;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.task.ITaskService;
import kd.hdtc.hrbm.business.domain.task.TaskOperateServiceFactory;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelRecordBo;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.OperateBo;
import kd.hdtc.hrbm.business.domain.task.bo.OperateResultBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.entity.ITaskDetailEntityService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;

public class TaskServiceImpl implements ITaskService {

    private static final Log LOG = LogFactory.getLog(TaskServiceImpl.class);

    /**
     * Shared by all instances; it performs the final save of each task detail record.
     */
    private static final ITaskDetailEntityService iTaskDetailEntityService = ServiceFactory.getService(
        ITaskDetailEntityService.class);

    /**
     * Per-instance service that stores the data result of a successful operation as a biz model
     * record.
     */
    private final IBizModelRecordDomainService bizModelRecordDomainService = ServiceFactory.getService(
        IBizModelRecordDomainService.class);

    /**
     * 执行作业任务ID
     */
    private long taskDetailId;

    /**
     * 当前任务执行详情dy
     */
    private DynamicObject taskDetailDynamicObject;

    /**
     * 执行状态
     */
    private String execStatus;

    /**
     * The id and execstatus are read once here, so run checks the status as it was at
     * construction, not any later change to the object.
     */
    public TaskServiceImpl(DynamicObject taskDetailDynamicObject) {
        this.taskDetailDynamicObject = taskDetailDynamicObject;
        this.taskDetailId = taskDetailDynamicObject.getLong("id");
        this.execStatus = taskDetailDynamicObject.getString("execstatus");
    }

    /**
     * 线程内分别运行各个作业的执行流程
     *
     * @return 异常返回false正常返回true, 用于控制流程
     */
    @Override
    public boolean run() {
        // "1" is the success status written below, so a record that already succeeded returns true
        // without being touched or saved again; a "2" (failed) record runs again.
        if ("1".equals(execStatus)) {
            return true;
        }
        taskDetailDynamicObject.set("starttime", new Date());

        // A missing operate, a missing number or a number the context cannot resolve all end in
        // HRDBSBizException; it is thrown outside the try, so it escapes run and nothing is saved.
        DynamicObject operateDy = Optional.ofNullable(taskDetailDynamicObject.getDynamicObject("operate"))
            .map(task -> task.getString("number"))
            .map(operateNumber -> TaskRunContext.get().getOperateDyByNumber(operateNumber))
            .orElseThrow(() -> new HRDBSBizException("operate is empty"));

        OperateBo operateBo = new OperateBo(operateDy);
        // Only a thrown exception makes run return false; an operation that reports failure still
        // returns true with status "2".
        boolean flag = true;
        try {

            OperateResultBo operateResultBo = TaskOperateServiceFactory.getOperateService(operateBo)
                .operate(TaskRunContext.get().getRunParamMap());

            if (operateResultBo.isSuccess()) {
                taskDetailDynamicObject.set("execstatus", "1");
                taskDetailDynamicObject.set("result", operateResultBo.getDataResultBo().resultDataBoToJson());
                taskDetailDynamicObject.set("endtime", new Date());
                // Clears any error text left by an earlier failed attempt of the same record.
                DynamicObjectUtils.clearBigText(taskDetailDynamicObject, "errormsg");

                // 保存bizModel自动生成的实例ID
                bizModelRecordDomainService.saveBizModelRecord(
                    buildBizModelRecordBo(TaskRunContext.get(), operateResultBo.getDataResultBo()));
            } else {
                // The message list is stored as JSON in the errormsg big-text field.
                taskDetailDynamicObject.set("execstatus", "2");
                DynamicObjectUtils.setBigText(taskDetailDynamicObject, "errormsg",
                    JsonUtils.toStr(operateResultBo.getMessageList()));
            }

        } catch (Exception ex) {
            LOG.error(ex);
            taskDetailDynamicObject.set("execstatus", "2");
            // Only the root cause's frames are stored, prefixed by the request trace id.
            DynamicObjectUtils.setBigText(taskDetailDynamicObject, "errormsg", getStackTraceString(ex));
            flag = false;
        }
        // Audit info and the save run on every path that reaches here, success or failure.
        DynamicObjectUtils.addModifyAuditInfo(taskDetailDynamicObject);
        iTaskDetailEntityService.saveInTrans(taskDetailDynamicObject);
        return flag;
    }

    /**
     * 获取异常堆栈信息
     *
     * @param throwable
     * @return
     */
    private static String getStackTraceString(Throwable throwable) {
        // Recurses down the cause chain, so for a wrapper exception with a cause only the deepest
        // cause's stack is written.
        if (throwable.getCause() != null) {
            return getStackTraceString(throwable.getCause());
        }
        StringBuilder sb = new StringBuilder("traceId:");
        sb.append(RequestContext.get().getTraceId()).append('\n');
        for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
            // The length is checked before each append, so the text can pass 4000 characters by
            // one frame line before it stops.
            if (sb.length() > 4000) {
                return sb.toString();
            }
            sb.append(stackTraceElement).append('\n');
        }
        return sb.toString();
    }

    /**
     * 构建bizModelRecord
     *
     * @param taskRunContext
     * @param dataResultBo
     * @return
     */
    private BizModelRecordBo buildBizModelRecordBo(TaskRunContext taskRunContext, DataResultBo dataResultBo) {
        BizModelRecordBo bizModelRecordBo = new BizModelRecordBo();
        // Missing parameters default to 0 and an empty string; a present bizModelId must be a Long
        // or the cast fails.
        long bizModelId = (Long) Optional.ofNullable(taskRunContext.getRunParamByKey("bizModelId")).orElse(0L);
        String baseDatatype = (String) Optional.ofNullable(taskRunContext.getRunParamByKey("baseDatatype")).orElse("");
        bizModelRecordBo.setBizModelId(bizModelId);
        bizModelRecordBo.setBaseDatatype(baseDatatype);
        bizModelRecordBo.setDataResultBo(dataResultBo);
        return bizModelRecordBo;
    }

}
