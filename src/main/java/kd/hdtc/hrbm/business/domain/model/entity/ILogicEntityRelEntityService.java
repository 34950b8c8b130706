package kd.hdtc.hrbm.business.domain.model.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.bean.LogicEntityRelBean;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 子级实体
 */
public interface ILogicEntityRelEntityService extends IBaseEntityService {

    /**
     * 批量查询逻辑实体关系
     *
     * @param logicEntityIds 上级ID
     */
    Map<Long, List<LogicEntityRelBean>> queryLogicEntityRelEntryByLogicEntityId(final Collection<Long> logicEntityIds);

    /**
     * 根据逻辑实体ID,获取子级实体
     */
    DynamicObject[] queryLogicEntityRelByLogicEntityId(long logicEntityId);
}
