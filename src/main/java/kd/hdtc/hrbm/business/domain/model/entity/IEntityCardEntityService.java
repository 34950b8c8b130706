package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 实体卡片
 */
public interface IEntityCardEntityService extends IBaseEntityService {
}
