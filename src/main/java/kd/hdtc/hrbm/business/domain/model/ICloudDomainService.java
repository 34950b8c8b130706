/*
 * Declares lookups of a cloud record by id, with a variant for valid records.
 */
package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICloudDomainService {
    DynamicObject getCloudInfoById(Object cloudId);

    DynamicObject getValidCloudInfoById(Object cloudId);
}
