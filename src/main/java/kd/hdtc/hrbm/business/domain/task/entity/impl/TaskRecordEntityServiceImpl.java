/*
 * Creates, reads and updates hrbm_taskrecord rows, one per task run, using the task id as the row
 * id. createNewTaskRecord seeds the record that TaskRunContext.init later loads through
 * queryTaskRecord. successTaskRecord closes the record out with a status, an end time and a
 * duration.
 */
package kd.hdtc.hrbm.business.domain.task.entity.impl;

import com.google.common.collect.ImmutableMap;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.entity.ITaskRecordEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;

/**
 * 异数任务实体服务提供默认实现
 */
public class TaskRecordEntityServiceImpl extends AbstractBaseEntityService implements ITaskRecordEntityService {

    private static final Log LOG = LogFactory.getLog(TaskRecordEntityServiceImpl.class);


    /**
     * The fields TaskRunContext.init reads (execparam, execctx, extcasemanage), plus the status,
     * type and elapsed-time fields.
     */
    private static final String RUN_TASK_PROPERTIES = "execstatus,exectype,extcasemanage,execparam,execctx,exectime";

    public TaskRecordEntityServiceImpl() {
        super("hrbm_taskrecord");
    }

    @Override
    public void createNewTaskRecord(long taskId, long sceneManagerId, String runParamStr, String callbackServiceName) {
        DynamicObject taskRecordDynamicObject = generateEmptyDynamicObject();
        taskRecordDynamicObject.set("number", ID.genStringId());
        // The name simply repeats the generated number.
        taskRecordDynamicObject.set("name", taskRecordDynamicObject.get("number"));
        taskRecordDynamicObject.set("execparam", runParamStr);
        taskRecordDynamicObject.set("exectime", 0);
        taskRecordDynamicObject.set("execstatus", "0");
        taskRecordDynamicObject.set("exectype", "0");
        taskRecordDynamicObject.set("enable", "1");
        taskRecordDynamicObject.set("status", "C");
        taskRecordDynamicObject.set("starttime", new Date());
        // The row id is the caller's task id, which is what queryTaskRecord and successTaskRecord
        // filter on.
        taskRecordDynamicObject.set("id", taskId);
        // Seeds the context JSON with a single callbackService entry, readable as a context value
        // after init.
        taskRecordDynamicObject.set("execctx", JsonUtils.toStr(ImmutableMap.of("callbackService", callbackServiceName)));
        // Stores the scene manager id as the extcasemanage reference, which init reads back to
        // load the scene's operations.
        taskRecordDynamicObject.set("extcasemanage", sceneManagerId);
        DynamicObjectUtils.addAuditInfo(taskRecordDynamicObject);
        // Unlike the other writes here, this save opens no new transaction of its own.
        save(taskRecordDynamicObject);
    }

    @Override
    public DynamicObject queryTaskRecord(long taskId) {
        QFilter qFilter = new QFilter("id", "=", taskId);
        return queryOne(RUN_TASK_PROPERTIES, qFilter.toArray());
    }

    @Override
    public void saveContextInTrans(DynamicObject taskRecordDynamicObject) {
        try (final TXHandle txHandle = TX.requiresNew()) {
            save(taskRecordDynamicObject);
        }
    }

    @Override
    public void successTaskRecord(long taskId) {
        // 更新taskrecord记录
        DynamicObject taskRecordDynamicObject = queryOne("execstatus,starttime,endtime,exectime",
                new QFilter("id", "=", taskId).toArray());
        taskRecordDynamicObject.set("execstatus", "1");
        taskRecordDynamicObject.set("endtime", new Date());
        // Elapsed time in the "s" (seconds) unit, e.g. a start at 10:00:00 and an end at 10:02:05
        // give 125.
        long execTime = DateTimeUtils.dateDiff("s", taskRecordDynamicObject.getDate("starttime"), taskRecordDynamicObject.getDate("endtime"));
        taskRecordDynamicObject.set("exectime", execTime);
        // Saved in its own new transaction, so the success state is stored apart from the caller's
        // transaction.
        try (final TXHandle txHandle = TX.requiresNew()) {
            save(taskRecordDynamicObject);
        }
    }

}
