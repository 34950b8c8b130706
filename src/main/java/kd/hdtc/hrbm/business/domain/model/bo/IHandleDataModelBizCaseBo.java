/*
 * Functional interface for a special business-case step with no arguments and no result.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

@FunctionalInterface
public interface IHandleDataModelBizCaseBo {

    /**
     * 业务计算特殊处理
     */
    void handle();
}
