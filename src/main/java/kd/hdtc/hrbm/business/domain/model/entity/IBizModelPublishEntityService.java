package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 状态
 */
public interface IBizModelPublishEntityService extends IBaseEntityService {
}
