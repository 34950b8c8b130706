/*
 * Builds one hrcs_entityevent configuration per run that links the logic entity named by the
 * logicEntityNumber run parameter to the enabled event entity registration numbered
 * hrmp_hcf_eventgroup. Stored configurations are matched by the linked entity's number, which
 * existDyMap and dyKey both read through the entity.number path.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * hrcs_entityevent实体动作配置
 *
 */
public class HRCSRegOperateServiceImpl extends PresetDataOperateServiceImpl {
    private static final Log LOG = LogFactory.getLog(HRCSRegOperateServiceImpl.class);
    private static final String ENTITY_EVENT = "hrcs_entityevent";

    HRBaseServiceHelper bosEntityObjectServiceHelper = new HRBaseServiceHelper("bos_entityobject");
    HRBaseServiceHelper eventEntityRegServiceHelper = new HRBaseServiceHelper("hrcs_evententityreg");

    @Override
    protected String entityName() {
        return ENTITY_EVENT;
    }

    /**
     * 事件动作实体数据生成
     *
     * @return the data entity list
     */
    @Override
    protected List<DynamicObject> getDataEntityList() {
        DynamicObject dy = entityService.generateEmptyDynamicObject();
        String metadataNumber = (String) TaskRunContext.get().getRunParamMap().get("logicEntityNumber");
        QFilter numberFilter = new QFilter("number", "=", metadataNumber);
        // Number is selected as well as id because dyKey reads entity.number from this reference
        // to match the record against stored ones.
        DynamicObject entityObject = bosEntityObjectServiceHelper.queryOne("id,number", new QFilter[]{numberFilter});
        dy.set("entity", entityObject);
        // 行截至版本现阶段写死 2
        dy.set("effectdataversion", "2");
        // numberFilter is reused for the registration lookup; both filters must hold, so a
        // registration that is not enabled is not linked.
        numberFilter = new QFilter("number", "=", "hrmp_hcf_eventgroup");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject eventEntityReg = eventEntityRegServiceHelper.queryOne("id,number", new QFilter[]{enableFilter, numberFilter});
        dy.set("openrevise", Boolean.TRUE);

        dy.set("evententity", eventEntityReg);
        return Lists.newArrayList(dy);
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Filters stored configurations by the referenced entity's number; a number shared by two
        // stored rows makes Collectors.toMap throw IllegalStateException.
        QFilter qFilter = new QFilter("entity.number", "in", dyList.stream().map(this::dyKey).collect(Collectors.toSet()));
        DynamicObject[] existArray = entityService.loadDynamicObjectArray(qFilter.toArray());
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy));
    }

    @Override
    protected String dyKey(DynamicObject dy) {
        return dy.getString("entity.number");
    }
}
