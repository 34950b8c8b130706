/*
 * Builds one related-panel-set record (hbss_relatepanelset) for the model entity named by the
 * modelEntityNumber run parameter, and clears the panel-set cache for entity type 1260 after the
 * operation. The record's page points at the entity number stored in the task run context as
 * massMaintenanceTabNumber, and stored records are matched by number.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hr.hbp.business.service.rp.HRRelatePanelSetFactory;

/**
 * 关联面板集
 */
public class RelatePanelSetOperateServiceImpl extends PresetDataOperateServiceImpl {

    private static final String ENTITY_NAME = "hbss_relatepanelset";

    @Override
    protected String entityName() {
        return ENTITY_NAME;
    }

    @Override
    protected List<DynamicObject> getDataEntityList() {
        String sourceMetaDataNumber = getRunParamStrByKey("modelEntityNumber");
        String sourceMetaDataName = EntityMetadataCache.getDataEntityType(sourceMetaDataNumber).getDisplayName().getLocaleValue();
        DynamicObject dyn = entityService.generateEmptyDynamicObject();
        // This context value becomes the pageinfo reference, while the model entity only supplies
        // the number and name.
        String entityNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceTabNumber");
        // For a model entity "abc_test" the number is "ABC_TEST_EXTPL", which dyKey uses to pair
        // it with a stored record.
        dyn.set("number", (sourceMetaDataNumber + "_extpl").toUpperCase(Locale.ROOT));
        dyn.set("name", sourceMetaDataName);
        dyn.set("entitytype", MetaFieldTypeUtils.buildDy("hbss_entitytype", 1260L));
        dyn.set("appid", MetaFieldTypeUtils.buildDy("bos_devportal_bizapp", "1WXBPN7+OHJZ"));
        dyn.set("pageinfo", MetaFieldTypeUtils.buildDy("bos_entityobject", entityNumber));
        dyn.set("pagetype", "3");
        dyn.set("mainpropname", "person");
        dyn.set("enable", "1");
        dyn.set("status", "C");
        dyn.set("index", 999);
        return Lists.newArrayList(dyn);
    }

    @Override
    protected boolean callOpFlag() {
        return false;
    }

    @Override
    protected void afterOperate(List<Object> changedIdList, List<Object> idList) {
        // Runs whether or not anything changed; the cache key "1260" matches the entity type id
        // set on the record.
        HRRelatePanelSetFactory.clearHRRelatePanelSetMap("1260");
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        QFilter qFilter = new QFilter("number", "in", dyList.stream().map(this::dyKey).collect(Collectors.toSet()));
        DynamicObject[] existArray = entityService.loadDynamicObjectArray(qFilter.toArray());
        // No merge function is given, so two stored records with the same number make toMap throw
        // IllegalStateException.
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy));
    }

    @Override
    protected String dyKey(DynamicObject dy) {
        return dy.getString("number");
    }
}
