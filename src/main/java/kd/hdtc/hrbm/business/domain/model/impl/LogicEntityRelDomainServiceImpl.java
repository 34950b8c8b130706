/*
 * Reads the relation rows, namely id and metadata number, that link one logic entity to its
 * metadata, using a relation entity service taken from ServiceFactory.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityRelDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrdbs.common.util.ConvertUtils;

/**
 * @description: 逻辑关联领域服务
 */
public class LogicEntityRelDomainServiceImpl implements ILogicEntityRelDomainService {

    private final ILogicEntityRelEntityService logicEntityRelEntityService = ServiceFactory.getService(ILogicEntityRelEntityService.class);

    /**
     * 根据逻辑实体ID 查询关联关系
     * @param id
     * @return
     */
    @Override
    public List<DynamicObject> getLogicEntityRelInfoByLogicEntityId(Long id) {
        // Matches relation rows on their logicentity reference, so each row returned belongs to
        // the given logic entity.
        DynamicObject[] result = logicEntityRelEntityService.query("id,metadatanum", new QFilter("logicentity", QCP.equals, id).toArray());
        // An empty query result becomes a new empty list, so callers always receive a list.
        if (ObjectUtils.isEmpty(result)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(result);
    }
}
