/*
 * Validates the business case of a logical-entity operation and returns a
 * LogicEntityValidatorResult.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import kd.hdtc.hrbm.common.pojo.LogicEntityValidatorResult;

public interface ILogicEntityBizCaseValidateBo {

    /**
     * 校验逻辑实体相应操作的业务场景
     *
     * @return 校验结果
     */
    LogicEntityValidatorResult validate();
}
