/*
 * Entity service type for base configuration records; it adds nothing to IBaseEntityService.
 */
package kd.hdtc.hrbm.business.domain.baseconfig.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IBaseConfigEntityService extends IBaseEntityService {
}
