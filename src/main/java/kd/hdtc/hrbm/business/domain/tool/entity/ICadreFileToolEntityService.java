package kd.hdtc.hrbm.business.domain.tool.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 转换工具-实体操作
 *
 */
public interface ICadreFileToolEntityService extends IBaseEntityService {
}
