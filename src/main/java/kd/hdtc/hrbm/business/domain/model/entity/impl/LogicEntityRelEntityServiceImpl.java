/*
 * Reads rows of the hrbm_logicentityrel entity through the inherited query method, filtered by the
 * referenced logic entity. One method returns the raw rows for a single logic entity id. The other
 * queries a batch of ids, turns each row into a LogicEntityRelBean and groups the beans into lists
 * keyed by logic entity id. Both methods use the same field list.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.bean.LogicEntityRelBean;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 逻辑实体关系 - 数据访问层实现
 */
public class LogicEntityRelEntityServiceImpl extends AbstractBaseEntityService implements ILogicEntityRelEntityService {

    /**
     * Field list used by both queries; the batch method also reads the id, name and number of the
     * referenced logicentity object from each loaded row.
     */
    private final static String SELECT_PROPERTIES = "id,logicentity,metadatanum,metadataname,table,tablename,modifytime,modifier";

    public LogicEntityRelEntityServiceImpl() {
        super("hrbm_logicentityrel");
    }

    @Override
    public Map<Long, List<LogicEntityRelBean>> queryLogicEntityRelEntryByLogicEntityId(Collection<Long> idList) {
        // A null or empty id collection returns an empty map before any query runs, so this method
        // returns a map on every path and never null.
        if (CollectionUtils.isEmpty(idList)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        QFilter logicEntityFilter = new QFilter("logicentity", "in", idList);
        DynamicObject[] dynamicObjects = this.query(SELECT_PROPERTIES, new QFilter[]{logicEntityFilter});
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<Long, List<LogicEntityRelBean>> logicEntityIdAndLogicEntityRelEntryListMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        Stream.of(dynamicObjects).forEach(logicEntityRel -> {
            DynamicObject logicEntity = logicEntityRel.getDynamicObject("logicentity");
            // Rows whose logicentity reference is null are skipped and appear in no list.
            if (logicEntity != null) {
                long logicEntityId = logicEntity.getLong("id");
                // Two rows pointing at logic entity 7 end up as {7: [bean1, bean2]}. The first row
                // gets a fresh list from getOrDefault, which put then stores; the second row gets
                // that stored list back and appends to it.
                List<LogicEntityRelBean> logicEntityRelBeanList = logicEntityIdAndLogicEntityRelEntryListMap.getOrDefault(logicEntityId, new ArrayList<>());
                LogicEntityRelBean logicEntityRelBean = new LogicEntityRelBean();
                logicEntityRelBean.setLogicEntityId(logicEntityId);
                logicEntityRelBean.setLogicEntityName(logicEntity.getString("name"));
                logicEntityRelBean.setLogicEntityNumber(logicEntity.getString("number"));
                logicEntityRelBean.setMetadataNum(logicEntityRel.getString("metadatanum"));
                logicEntityRelBean.setMetadataName(logicEntityRel.getString("metadataname"));
                logicEntityRelBean.setTable(logicEntityRel.getString("table"));
                logicEntityRelBean.setTableName(logicEntityRel.getString("tablename"));
                logicEntityRelBeanList.add(logicEntityRelBean);
                logicEntityIdAndLogicEntityRelEntryListMap.put(logicEntityId, logicEntityRelBeanList);
            }
        });
        return logicEntityIdAndLogicEntityRelEntryListMap;
    }

    @Override
    public DynamicObject[] queryLogicEntityRelByLogicEntityId(long logicEntityId) {
        QFilter logicEntityFilter = new QFilter("logicentity", "=", logicEntityId);
        return this.query(SELECT_PROPERTIES, new QFilter[]{logicEntityFilter});
    }
}
