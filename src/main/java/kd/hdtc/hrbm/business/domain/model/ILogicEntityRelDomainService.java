/*
 * Declares a lookup of relation records for a given logic entity id.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ILogicEntityRelDomainService {
    List<DynamicObject> getLogicEntityRelInfoByLogicEntityId(Long logicEntityId);

}
