/*
 * Reads and saves execution-detail rows of the hrbm_taskdetail entity, one set per task.
 */
package kd.hdtc.hrbm.business.domain.task.entity.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.entity.ITaskDetailEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 异数执行明细实体服务提供默认实现
 */
public class TaskDetailEntityServiceImpl extends AbstractBaseEntityService implements ITaskDetailEntityService {

    private static final Log LOG = LogFactory.getLog(TaskDetailEntityServiceImpl.class);

    private static final String TASK_DETAIL_PROPERTIES =
            "execstatus,result,operate,taskid,errormsg,errormsg_tag,modifier,modifytime,starttime,endtime";

    public TaskDetailEntityServiceImpl() {
        super("hrbm_taskdetail");
    }

    @Override
    public List<DynamicObject> queryTaskDetailList(long taskId) {
        QFilter qFilter = new QFilter("task", "=", taskId);
        // Rows come back ordered by the runseq of each row's operation, the same order used to
        // list operations, and the array is returned as a mutable list.
        DynamicObject[] taskDetailDynamicObjectArray =
                query(TASK_DETAIL_PROPERTIES, qFilter.toArray(), "operate.runseq");
        return Lists.newArrayList(taskDetailDynamicObjectArray);
    }

    @Override
    public void saveInTrans(DynamicObject taskDetailDynamicObject) {
        // Opens a new transaction so the detail is stored apart from any transaction the caller
        // holds.
        try (final TXHandle txHandle = TX.requiresNew()) {
            save(taskDetailDynamicObject);
        }
    }
}
