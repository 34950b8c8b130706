/*
 * Declares lookups of extension case manage records, either by id or by extension case, base data
 * type and business model together.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IExtCaseManageEntityService extends IBaseEntityService {

    DynamicObject queryExtCaseManage(long recordId, String oprType, long bizModelId);

    DynamicObject queryExtCaseManageById(long sceneManagerId);
}
