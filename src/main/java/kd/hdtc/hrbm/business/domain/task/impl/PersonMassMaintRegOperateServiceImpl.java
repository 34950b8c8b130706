/*
 * Builds one hspm_infoclassifycnf record tying a model entity to the form, query, list and tab
 * numbers held in the task context. The inherited preset logic then matches it against stored rows
 * by sourcekey, which holds the model entity number from the run parameters.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;

/**
 * 信息分类配置预置注册
 */
public class PersonMassMaintRegOperateServiceImpl extends PresetDataOperateServiceImpl {

    private static final String ENTITY_NAME = "hspm_infoclassifycnf";

    private static final String FORM_KEY = "formkey";
    private static final String QUERY_KEY = "querykey";
    private static final String LIST_KEY = "listkey";
    private static final String TAB_KEY = "tabkey";
    private static final String SOURCE_KEY = "sourcekey";

    /**
     * 导入插件的类名
     */
    private static final String HSPM_INFO_CLASSIFY_IMPORT_PLUGIN =
        "kd.sdk.hr.hspm.opplugin.ext.InfoClassifyExtImportPlugin";

    @Override
    protected String entityName() {
        return ENTITY_NAME;
    }

    /**
     * The query and list numbers are read from context keys that PersonMassMaintQueryServiceImpl
     * fills, so they carry its values only if that step ran earlier in the same task. The record's
     * name is the model entity's display name in the current locale.
     */
    @Override
    protected List<DynamicObject> getDataEntityList() {
        TaskRunContext ctx = TaskRunContext.get();
        String entityNumber = getRunParamStrByKey("modelEntityNumber");
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        String entityName = mainType.getDisplayName().getLocaleValue();

        DynamicObject dyn = entityService.generateEmptyDynamicObject();
        dyn.set(FORM_KEY, ctx.getContextValue("massMaintenanceEntityNumber"));
        dyn.set(QUERY_KEY, ctx.getContextValue("massMaintenanceQueryNumber"));
        dyn.set(LIST_KEY, ctx.getContextValue("massMaintenanceListNumber"));
        dyn.set(TAB_KEY, ctx.getContextValue("massMaintenanceTabNumber"));
        dyn.set(SOURCE_KEY, entityNumber);
        dyn.set("defaultimporttype", "new");
        dyn.set("defaultlockuis", "radiofield1,radiofield2");
        dyn.set("importplugin", HSPM_INFO_CLASSIFY_IMPORT_PLUGIN);
        dyn.set("name", entityName);
        dyn.set("type", "1");
        return Lists.newArrayList(dyn);
    }

    /**
     * Loads stored rows whose sourcekey is among the new records' keys and maps them by that key.
     * Two stored rows with the same sourcekey make Collectors.toMap throw IllegalStateException.
     */
    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        QFilter qFilter = new QFilter(SOURCE_KEY, "in",
            dyList.stream().map(this::dyKey).collect(Collectors.toSet()));
        DynamicObject[] existArray = entityService.loadDynamicObjectArray(qFilter.toArray());
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy));
    }

    /**
     * sourcekey serves as both the filter value and the map key in existDyMap.
     */
    @Override
    protected String dyKey(DynamicObject dy) {
        return dy.getString(SOURCE_KEY);
    }
}
