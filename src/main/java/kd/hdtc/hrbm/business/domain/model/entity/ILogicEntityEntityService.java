package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 逻辑实体
 */
public interface ILogicEntityEntityService extends IBaseEntityService {
}
