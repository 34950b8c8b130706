/*
 * Fills each cadre group record to be registered with display settings taken from existing group
 * definitions for the same page. getDataEntityList queries the enabled definitions for the page
 * given by the modelEntityNumber run parameter, limited to the records' groups plus
 * MAIN_FILE_TYPE, and keys them by group id and business type. It copies settings from the best
 * match onto each record and drops records that match nothing. beforeSkip refreshes the name and
 * view location kept in the parent's number map, and getGroupFiledQFilter limits group fields to
 * numbers found in the run parameter's source data.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.impl.RegisterCadreInfoGroupServiceImpl;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @desc  干部分组
 */
public class RegisterCadreGroupServiceImpl extends RegisterCadreInfoGroupServiceImpl {

    private static final Log LOG = LogFactory.getLog(RegisterCadreGroupServiceImpl.class);

    private static final String PRESET ="preset";

    /**
     * Group id used as the last fallback source in getSourceDy; getGroupSet always adds it to the
     * query filter.
     */
    private static final Long MAIN_FILE_TYPE = 1010L;


    @Override
    protected List<DynamicObject> getDataEntityList() {
        String entityNumber =getRunParamStrByKey("modelEntityNumber");
        QFilter qFilter = new QFilter("pageinfo","=",entityNumber);
        List<DynamicObject> list = super.getDataEntityList();
        qFilter.and("group","in",getGroupSet(list));
        qFilter.and("enable","=","1");
        DynamicObject[] groups =entityService.query("group,name,viewlocation,pagetype,dyviewpc,dialogpc,dyviewmobile,dialogmobile,requiredfields,noteditablefields,filterfields,businesstype,preset",qFilter.toArray());
        // With no definitions at all, an empty list is returned, so no group record goes on.
        if (groups==null||groups.length==0){
            LOG.error("not find main file type group");
            return Lists.newArrayList();
        }
        Map<String, DynamicObject> sourceMap = getSourceMap(groups);
        Iterator<DynamicObject> it = list.iterator();
        // An iterator is used so records without a source can be removed during the loop.
        while (it.hasNext()){
            DynamicObject dy = it.next();
                DynamicObject sourceDy = getSourceDy(dy,sourceMap);
                if (sourceDy==null){
                    LOG.error("not find main file type group, businesstype is +"+dy.getString("businesstype"));
                    it.remove();
                    continue;
                }
                // viewlocation and preset are read from the source but not copied onto the record.
                dy.set("name",sourceDy.get("name"));
                dy.set("businesstype",sourceDy.get("businesstype"));
                dy.set("pagetype",sourceDy.get("pagetype"));
                dy.set("dyviewpc",sourceDy.get("dyviewpc"));
                dy.set("dialogpc",sourceDy.get("dialogpc"));
                dy.set("dyviewmobile",sourceDy.get("dyviewmobile"));
                dy.set("dialogmobile",sourceDy.get("dialogmobile"));
                dy.set("requiredfields",sourceDy.get("requiredfields"));
                dy.set("noteditablefields",sourceDy.get("noteditablefields"));
                dy.set("filterfields",sourceDy.get("filterfields"));
        }
        return list;
    }

    /**
     * Tries three keys in turn. For a record in group 5 with business type 1: first "5,1"; if that
     * is missing, "5,2", which is rejected when its viewlocation is "2"; if still nothing,
     * "1010,1". The viewlocation check applies only to business type 1, so for type 3 a "5,2" row
     * is taken as is.
     */
    private DynamicObject getSourceDy(DynamicObject dy, Map<String, DynamicObject> sourceMap) {
        String mapKey = getMapKey(dy);
        DynamicObject sourceDy = sourceMap.get(mapKey);
        if (sourceDy==null){
            mapKey = getMapKey(dy.getString("group.id"), "2");
            sourceDy = sourceMap.get(mapKey);
            if (sourceDy!=null&&StringUtils.equals(dy.getString("businesstype"), "1")){
                String sourceViewLocation = sourceDy.getString("viewlocation");
                if (StringUtils.equals(sourceViewLocation,"2")){
                    sourceDy=null;
                }
            }
            if (sourceDy==null){
                mapKey = getMapKey(String.valueOf(MAIN_FILE_TYPE), dy.getString("businesstype"));
                return sourceMap.get(mapKey);
            }
        }
        return sourceDy;
    }

    private Set<Long> getGroupSet(List<DynamicObject> list) {
        Set<Long> set = list.stream().map(dy -> dy.getLong("group.id")).collect(Collectors.toSet());
        set.add(MAIN_FILE_TYPE);
        return set;
    }

    /**
     * Entries are keyed by group id and number, for example "5_f1". The record's name and
     * viewlocation are written into the entry, then overwritten by the stored record found in
     * updateMap; if that stored record has another key, such as "7_f1", the entry is moved to it.
     */
    @Override
    protected void beforeSkip(List<DynamicObject> dyList, Map<String, DynamicObject> updateMap) {
        Map<String, Map<String, Object>> numberMap = getNumberIdMap();
        for (DynamicObject dy : dyList) {
            String number = dy.getString("group.id") + "_" + dy.getString("number");
            Map<String, Object> map = numberMap.get(number);
            if (map == null) {
                continue;
            }
            putMapValue(map, dy);
            DynamicObject db = updateMap.get(dyKey(dy));
            if (db == null) {
                continue;
            }
            putMapValue(map, db);
            String dbNumber = db.getString("group.id") + "_" + db.getString("number");
            if (!StringUtils.equals(number, dbNumber)) {
                numberMap.remove(number);
                numberMap.put(dbNumber, map);
            }
        }

    }
    private void putMapValue(Map<String, Object> map, DynamicObject dy) {
        map.put("viewlocation", dy.getString("viewlocation"));
        map.put("name", dy.getString("name"));
    }

    /**
     * The first row per key is kept unless a later row is preset, which replaces it; so a preset
     * row wins, and among several preset rows the last one wins.
     */
    private Map<String, DynamicObject> getSourceMap(DynamicObject[] groups) {
        Map<String, DynamicObject> map = Maps.newHashMapWithExpectedSize(4);
        for (DynamicObject dy : groups) {
            String mapKey = getMapKey(dy);
            if (map.get(mapKey) == null || dy.getBoolean(PRESET)) {
                map.put(mapKey, dy);
            }
        }
        return map;
    }

    private String getMapKey(DynamicObject dy) {
        String groupIdStr = dy.getString("group.id");
        String businessType = dy.getString("businesstype");
        return getMapKey(groupIdStr, businessType);
    }

    /**
     * Key format is groupId,businessType, for example "5,1".
     */
    private String getMapKey(String groupIdStr, String businessType) {
        return groupIdStr+","+businessType;
    }

    @Override
    protected void afterOperate(List<Object> changedIdList, List<Object> idList) {
        super.afterOperate(idList,idList);
    }

    @Override
    protected QFilter getGroupFiledQFilter() {
        // Collects the numbers of every source field and of every attachment-panel container, so
        // the filter also matches fields named after attachment panels.
        RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        Set<String> allFieldNumberSet = Sets.newHashSetWithExpectedSize(16);
        bo.getSourceData().getFieldParamList().forEach(fieldParam -> allFieldNumberSet.add(fieldParam.getNumber()));
        bo.getSourceData().getContainerParamList().stream()
                .filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
                .forEach(param -> allFieldNumberSet.add(param.getNumber()));
        return new QFilter("number", "in", allFieldNumberSet);
    }
}
