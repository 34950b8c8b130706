/*
 * Base entity service for the shared task pool, adding no methods of its own.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface SharedTaskPoolEntityService extends IBaseEntityService {
}
