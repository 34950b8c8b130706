package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 临时映射实体接口
 */
public interface ITempMappingEntityService extends IBaseEntityService{

}
