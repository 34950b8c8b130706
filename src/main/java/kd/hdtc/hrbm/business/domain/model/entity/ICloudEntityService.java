package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 所属云
 */
public interface ICloudEntityService extends IBaseEntityService {
}
