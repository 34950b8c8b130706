/*
 * Declares lookups of app records as DynamicObjects by id, by id for valid records, and as lists
 * by one or several cloud ids.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAppDomainService {
    DynamicObject getAppInfoById(Object id);

    DynamicObject getValidAppInfoById(Object id);

    List<DynamicObject> getAppInfoListByCloudId(Long cloudId);

    List<DynamicObject> getAppInfoListByCloudId(Collection<Long> cloudIds);
}
