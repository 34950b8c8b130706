/*
 * Builds one hom_bdinfogroup info-group record per run from the task run parameters and merges it
 * into a stored record with the same number. getDataEntityList reads logicEntityNumber,
 * logicEntityName, mulline and fieldList from the TaskRunContext run parameters, then fills the
 * header and, through buildEntry, its infogroupfield entries. existDyMap and dyKey match the
 * generated record to stored rows by number, and fillUpdateData merges it into the stored match.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * hom_bdinfogroup动态表单
 *
 */
public class HCFRegOperateServiceImpl extends PresetDataOperateServiceImpl {
    private static final Log LOG = LogFactory.getLog(HCFRegOperateServiceImpl.class);
    private static final String ENTITY_NAME = "hom_bdinfogroup";

    @Override
    protected String entityName() {
        return ENTITY_NAME;
    }

    @Override
    protected List<DynamicObject> getDataEntityList() {
        // Header values are fixed except number, name and the multi-line flag; buildEntry must run
        // after number is set because each entry copies it into pageid.
        DynamicObject dy = entityService.generateEmptyDynamicObject();
        String metadataNumber = (String) TaskRunContext.get().getRunParamMap().get("logicEntityNumber");
        String metadataName = (String) TaskRunContext.get().getRunParamMap().get("logicEntityName");
        dy.set("number", metadataNumber);
        dy.set("enable","1");
        dy.set("status","C");
        dy.set("name", metadataName);
        // Set to true only when the mulline run parameter compares equal to the string "true".
        dy.set("multipleentity", StringUtils.equals(getRunParamStrByKey("mulline"), "true"));
        buildEntry(dy);
        return Lists.newArrayList(dy);
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Loads stored rows whose number is one of the generated numbers and keys them with the
        // same dyKey, so a generated record and its stored counterpart share a key; two stored
        // rows with one number make Collectors.toMap throw IllegalStateException.
        QFilter qFilter = new QFilter("number", "in", dyList.stream().map(this::dyKey).collect(Collectors.toSet()));
        DynamicObject[] existArray = entityService.loadDynamicObjectArray(qFilter.toArray());
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy));
    }

    @Override
    protected String dyKey(DynamicObject dy) {
        return dy.getString("number");
    }

    /**
     * 合并更新信息组 逻辑模型名称同步字段名称变更
     * @param dy 要更新的对象
     * @param dbDy 数据库中的对象
     */
    @Override
    protected void fillUpdateData(DynamicObject dy, DynamicObject dbDy) {
        // Merges the generated entries into the stored collection instead of replacing it: a
        // stored entry with a matching fieldnumber only gets the new fieldname, unknown field
        // numbers are appended, and stored entries absent from this run are kept, so stored A,B
        // plus generated B,C keep A, rename B and add C; duplicate stored field numbers make toMap
        // throw.
        DynamicObjectCollection dbEntryCol = dbDy.getDynamicObjectCollection("infogroupfield");
        DynamicObjectCollection infoGroupFieldCol = dy.getDynamicObjectCollection("infogroupfield");
        // fieldnumber =>  DynamicObject
        Map<String, DynamicObject> dbEntryMap = dbEntryCol.stream().collect(Collectors.toMap(prop -> prop.getString("fieldnumber"), prop -> prop));
        for (DynamicObject entryDy : infoGroupFieldCol) {
            String fieldNumber = entryDy.getString("fieldnumber");
            DynamicObject dbEntryDy = dbEntryMap.get(fieldNumber);
            if (dbEntryDy != null) {
                // 字段名称更新
                dbEntryDy.set("fieldname", entryDy.get("fieldname"));
            } else {
                // 新增字段
                dbEntryCol.add(entryDy);
            }
        }
        // 逻辑模型名称更新
        dbDy.set("name", dy.get("name"));
    }

    /**
     * Build entry.
     * 构造信息组字段
     * @param dynamicObject the dynamic object
     */
    private void buildEntry(DynamicObject dynamicObject) {

        // fieldList holds one map per field, read by its number, name and type keys, and each map
        // becomes one new entry shown in approval and list views and on the first list line.
        List<Map<String, String>> fieldParamList = (List<Map<String, String>>) TaskRunContext.get().getRunParamMap().get("fieldList") ;

        DynamicObjectCollection entryCollection = dynamicObject.getDynamicObjectCollection("infogroupfield");
        for (Map<String, String> fieldParam : fieldParamList) {
            DynamicObject entryDynamicObject = entryCollection.addNew();
            entryDynamicObject.set("approveshow", Boolean.TRUE);
            entryDynamicObject.set("listshow", Boolean.TRUE);
            entryDynamicObject.set("fieldnumber", fieldParam.get("number"));
            entryDynamicObject.set("fieldname", fieldParam.get("name"));
            entryDynamicObject.set("listshowfirstline", Boolean.TRUE);
            // Text gives "0", picture "1", attachment "2", and any other or absent type also falls
            // back to "0".
            if (FieldTypeEnum.TEXTFIELD.getType().equals(fieldParam.get("type"))) {
                entryDynamicObject.set("fieldtype", "0");
            } else if (FieldTypeEnum.PICTUREFIELD.getType().equals(fieldParam.get("type"))) {
                entryDynamicObject.set("fieldtype", "1");
            } else if (FieldTypeEnum.ATTACHMENTFIELD.getType().equals(fieldParam.get("type"))) {
                entryDynamicObject.set("fieldtype", "2");
            } else {
                entryDynamicObject.set("fieldtype", "0");
            }
            // Every entry points back to the header number set earlier in getDataEntityList.
            entryDynamicObject.set("pageid", dynamicObject.get("number"));
        }

    }
}
