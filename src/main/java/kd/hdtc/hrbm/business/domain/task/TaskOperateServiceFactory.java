/*
 * Builds an operation from an OperateBo. The service class name read from it is instantiated
 * through TypesContainer, then initialised with that same OperateBo before being returned.
 */
package kd.hdtc.hrbm.business.domain.task;

import kd.bos.dataentity.TypesContainer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.task.bo.OperateBo;

public class TaskOperateServiceFactory {

    private static final Log LOG = LogFactory.getLog(TaskOperateServiceFactory.class);

    public static IOperateService getOperateService(OperateBo operateBo) {
        String operateService = operateBo.getOperateService();
        // The named class must extend AbstractOperateService for this assignment and the init call
        // to work.
        AbstractOperateService abstractOperateService = TypesContainer.createInstance(operateService);
        abstractOperateService.init(operateBo);
        return abstractOperateService;
    }
}
