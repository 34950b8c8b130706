/*
 * Creates the person-entity configuration row in hrpi_personentityconf for the entity generated
 * earlier in the task. It reads the entity number from the resultEntityNumber context value
 * written by MetadataGenerateOperateServiceImpl. The row gets the entity's display name, a number
 * of at most 20 characters, the classify run parameter and a history type taken from
 * HisModelController. existDyMap and dyKey match rows by the entity field, which lets the
 * PresetDataOperateServiceImpl base find configurations that already exist.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;

public class PersonEntityRegOperateServiceImpl extends PresetDataOperateServiceImpl {

    private static final String ENTITY_NAME = "hrpi_personentityconf";
    private static final String CLASSIFY = "classify";
    private static final String ENTITY = "entity";
    private static final String EXT_PL = "_extpl";

    private static final int PERSON_ENTITY_CONFIG_NUMBER_MAX_LENGTH = 20;
    private static final String HISTORY_TYPE = "historytype";
    /**
     * 有效期
     */
    private static final String HISTORY_TYPE_TIME = "time";
    /**
     * 非有效期
     */
    private static final String HISTORY_TYPE_NONTIME = "nontime";

    @Override
    protected String entityName() {
        return ENTITY_NAME;
    }

    @Override
    protected List<DynamicObject> getDataEntityList() {
        DynamicObject dy = entityService.generateEmptyDynamicObject();
        // A previous step must have stored this value. Without it the lookup of the entity type
        // has no number to resolve.
        String entityNumber = (String) TaskRunContext.get().getContextValue("resultEntityNumber");
        String entityName = EntityMetadataCache.getDataEntityType(entityNumber).getDisplayName().getLocaleValue();
        String number = entityNumber + EXT_PL;
        // Numbers longer than 20 characters are cut. For example, abcdefghijklmnop_extpl has 22
        // characters and becomes abcdefghijklmnop_ext, so two long entity numbers with the same
        // first characters can give the same number.
        number = number.length() > PERSON_ENTITY_CONFIG_NUMBER_MAX_LENGTH
                ? number.substring(0, PERSON_ENTITY_CONFIG_NUMBER_MAX_LENGTH)
                : number;
        dy.set("name", entityName);
        dy.set("number", number);
        // The value for classify comes directly from the run parameter of the same name.
        dy.set(CLASSIFY, getRunParamStrByKey(CLASSIFY));
        dy.set(HISTORY_TYPE, getHistoryType(entityNumber));
        dy.set(ENTITY, entityNumber);
        return Lists.newArrayList(dy);
    }

    private String getHistoryType(String entityNumber) {
        String type = HisModelController.getInstance().entityInhRelation(entityNumber);
        // Only the string 1 from entityInhRelation means a time-based history model. Any other
        // value, null included, gives nontime.
        return "1".equals(type) ? HISTORY_TYPE_TIME : HISTORY_TYPE_NONTIME;
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Existing rows are matched by entity number, the same key dyKey gives for the new rows.
        QFilter qFilter = new QFilter(ENTITY, "in", dyList.stream().map(this::dyKey).collect(Collectors.toSet()));
        DynamicObject[] existArray = entityService.loadDynamicObjectArray(qFilter.toArray());
        // Collectors.toMap throws IllegalStateException if two existing rows share an entity
        // number.
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy));
    }

    @Override
    protected String dyKey(DynamicObject dy) {
        return dy.getString(ENTITY);
    }

}
