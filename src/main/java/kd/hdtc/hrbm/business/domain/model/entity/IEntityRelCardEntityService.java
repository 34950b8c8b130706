/*
 * Entity service for cards that link one logic entity to a related one.
 */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 实体关联卡片
 */
public interface IEntityRelCardEntityService extends IBaseEntityService {
    void saveEntityRelCard(long LogicEntity, long relLogicEntity);
}
