package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * App应用
 */
public interface IAppEntityService extends IBaseEntityService {
}
