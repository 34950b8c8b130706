package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 字段
 */
public interface IPropEntityService extends IBaseEntityService {
}
