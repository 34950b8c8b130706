package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 更改记录
 */
public interface IBizModelRecordEntityService extends IBaseEntityService {
}
