/*
 * Declares a lookup of a cadre report modification record by its id, which is accepted as any
 * object type.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.sihc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IModifyCadreReportEntityService extends IBaseEntityService {
    DynamicObject getModifyCadreReportById(Object id);
}
