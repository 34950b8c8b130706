package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 领域
 */
public interface IDomainEntityService extends IBaseEntityService {
}
