/*
 * Contract for one task operation: operate runs with a parameter map, and rollback takes the
 * parameters as a string; both return an OperateResultBo.
 */
package kd.hdtc.hrbm.business.domain.task;

import java.util.Map;

import kd.hdtc.hrbm.business.domain.task.bo.OperateResultBo;

public interface IOperateService {

    /**
     * 抽象方法
     *
     * @param runParamMap 执行参数
     * @return OperateResultBo
     */
    OperateResultBo operate(Map<String, Object> runParamMap);


    OperateResultBo rollback(String runParamStr);
}
