/*
 * Declares effecting one business model for a user id, and a batch form returning a
 * BizModelOperateResultBo.
 */
package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelOperateResultBo;

public interface IBizModelManageDomainService {

    boolean effect(DynamicObject bizModel, Long userId);

    BizModelOperateResultBo batchEffect(DynamicObject[] objs);

}
