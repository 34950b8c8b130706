/*
 * Builds one enabled onboarding info configuration for the model entity and matches it with stored
 * records by target entity. The view, edit and show entity numbers are read from the task context
 * under the same keys that the card metadata services in this package return from
 * getAddContextKey. Display type and column count are taken from the run parameters only for
 * multi-record entities.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.impl.PresetDataOperateServiceImpl;

/**
 * <p> 入职信息配置 - 基础信息配置
 */
public class OnBrdConfOperateServiceImpl extends PresetDataOperateServiceImpl {

    /**
     * 默认的序号，排在后面
     */
    private static final int DEFAULT_INDEX_VALUE = 999;

    @Override
    protected String entityName() {
        return "hom_peronbrdinfoconf";
    }

    @Override
    protected List<DynamicObject> getDataEntityList() {
        DynamicObject dyn = entityService.generateEmptyDynamicObject();

        // 目标实体
        dyn.set("obj", MetaFieldTypeUtils.buildDy("bos_entityobject", getRunParamStrByKey("modelEntityNumber")));
        // 查看、编辑、展示实体
        TaskRunContext taskRunContext = TaskRunContext.get();
        dyn.set("viewinfo", taskRunContext.getContextValue("viewEntityNumber"));
        dyn.set("editinfo", taskRunContext.getContextValue("editEntityNumber"));
        dyn.set("showinfo", taskRunContext.getContextValue("showEntityNumber"));
        // 是否多记录实体
        String mulStr = getRunParamStrByKey("ismul");
        // Only the exact string "1" counts as multi-record; anything else, including a missing
        // value, is single.
        boolean isMul = "1".equals(mulStr);
        dyn.set("ismul", isMul);
        // 非多记录实体时展示方式和列数置空
        String showType = null;
        String showCols = null;
        if (isMul) {
            showType = getRunParamStrByKey("showtype");
            showCols = getRunParamStrByKey("showcols");
        }
        // Single-record entities store null for both, so stale values in a stored record are
        // cleared.
        dyn.set("showtype", showType);
        dyn.set("showcols", showCols);

        // 启用状态、序号
        dyn.set("enable", "1");
        dyn.set("index", DEFAULT_INDEX_VALUE);
        return Lists.newArrayList(dyn);
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // 目标实体
        QFilter qFilter = new QFilter("obj", "in",
                dyList.stream().map(this::dyKey).collect(Collectors.toSet()));
        DynamicObject[] existArray = entityService.loadDynamicObjectArray(qFilter.toArray());
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy));
    }

    @Override
    protected String dyKey(DynamicObject dy) {
        return dy.getString("obj.id");
    }
}
