/*
 * Declares read access to extension business object records, including resolving a scene manager
 * record to its operations keyed by number.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 扩展业务对象
 */
public interface IExtCaseEntityService extends IBaseEntityService {

    /**
     * 根据扩展业务对象管理Id获取操作Map
     *
     * @param sceneManagerId
     * @return {@link Map< String,DynamicObject>}
     */
    Map<String, DynamicObject> getOpDynamicObjectMap(long sceneManagerId);

    /**
     * Loads the records whose ids are in the given list.
     */
    DynamicObject[] queryExtCaseByIdList(List<Long> extCaseIdByStaffisv);
}
