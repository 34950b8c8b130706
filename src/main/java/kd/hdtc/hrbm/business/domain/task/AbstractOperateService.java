/*
 * Base class for task operations. TaskOperateServiceFactory creates a subclass by class name and
 * calls init once with its OperateBo. operate then stores the run parameters both as a map and as
 * JSON, and runs the subclass's doOperate inside a new transaction. Any throwable marks that
 * transaction for rollback and is rethrown. Both operate and the default rollback, which does
 * nothing, return the same per-instance result object.
 */
package kd.hdtc.hrbm.business.domain.task;

import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.task.bo.OperateBo;
import kd.hdtc.hrbm.business.domain.task.bo.OperateResultBo;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.JsonUtils;

public abstract class AbstractOperateService implements IOperateService {

    private static final Log LOG = LogFactory.getLog(AbstractOperateService.class);
    private OperateBo operateBo;
    private String runParamStr;
    private Map<String, Object> runParamMap;
    private OperateResultBo operateResultBo;

    public AbstractOperateService() {
        // One result object per instance; subclasses fill it during doOperate and it is what
        // operate returns.
        operateResultBo = new OperateResultBo();

    }

    public void init(OperateBo operateBo) {
        // init may run only once; a second call throws, so the OperateBo cannot be swapped after
        // creation.
        if (this.operateBo != null) {
            throw new HRDBSBizException("already inited");
        }
        this.operateBo = operateBo;
    }

    /**
     * 数据处理实现类，不要在这里开事务
     */
    protected abstract void doOperate();

    @Override
    public OperateResultBo operate(Map<String, Object> runParamMap) {
        LOG.info("do operate start, runParamStr: {}", runParamMap);
        this.runParamMap = runParamMap;
        this.runParamStr = JsonUtils.toStr(runParamMap);
        // 开事务
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                doOperate();
            } catch (Throwable e) {
                // The handle is marked before rethrowing, so closing it in try-with-resources
                // rolls back instead of committing.
                txHandle.markRollback();
                throw e;
            }
        }
        return operateResultBo;
    }

    /**
     * 默认不可回滚
     *
     * @param runParamStr 回滚参数
     * @return OperateResultBo
     */
    @Override
    public OperateResultBo rollback(String runParamStr) {
        return operateResultBo;
    }

    public Map<String, Object> getRunParamMap() {
        return runParamMap;
    }

    /**
     * 获取参数Map中的Value
     *
     * @param key key
     * @return String
     */
    public String getRunParamStrByKey(String key) {
        Object value = runParamMap.get(key);
        // Valid only after operate has stored the map. Non-string values go through
        // String.valueOf, so the Integer 5 gives "5" and a missing key gives the text "null".
        return value instanceof String ? (String) value : String.valueOf(value);
    }


    public String getRunParamStr() {
        return runParamStr;
    }

    public OperateResultBo getOperateResultBo() {
        return operateResultBo;
    }

    public OperateBo getOperateBo() {
        return operateBo;
    }
}
