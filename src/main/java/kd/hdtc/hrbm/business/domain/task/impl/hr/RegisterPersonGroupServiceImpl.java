/*
 * Builds the person-info group records for one target page and fills their display settings from
 * existing enabled group records on that page. getDataEntityList takes the parent's list and
 * queries stored groups for those group ids plus MAIN_FILE_TYPE. It indexes the results by
 * "groupId,businesstype", copies display fields from the best match and drops entries that have
 * none. beforeSkip updates the number map so it carries the current names and view locations.
 * getGroupFiledQFilter limits group fields to the numbers listed in the run parameters.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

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
import kd.hdtc.hrbm.business.domain.task.impl.RegisterPersonInfoGroupServiceImpl;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 人员信息栏目分组配置
 */
public class RegisterPersonGroupServiceImpl extends RegisterPersonInfoGroupServiceImpl {
    private static final Log LOG = LogFactory.getLog(RegisterPersonGroupServiceImpl.class);
    private static final String PRESET = "preset";
    /**
     * Group id of the last-resort source records; getGroupSet always adds it so those records come
     * back from the query.
     */
    private static final Long MAIN_FILE_TYPE = 1010L;

    @Override
    protected List<DynamicObject> getDataEntityList() {
        // 目标实体
        String entityNumber = getRunParamStrByKey("modelEntityNumber");
        // Only records whose pageinfo equals the modelEntityNumber run parameter can act as
        // sources.
        QFilter qFilter = new QFilter("pageinfo", "=", entityNumber);

        List<DynamicObject> list = super.getDataEntityList();
        qFilter.and("group", "in", getGroupSet(list));
        // Disabled records are never used as sources.
        qFilter.and("enable", "=", "1");
        DynamicObject[] groups = entityService.query(
                "group,name,viewlocation,pagetype,dyviewpc,dialogpc,dyviewmobile,dialogmobile,requiredfields,noteditablefields,filterfields,businesstype,preset",
                qFilter.toArray());
        // With no source rows at all, every entry would be dropped anyway, so an empty list is
        // returned at once.
        if (groups == null || groups.length == 0) {
            LOG.error("not find main file type group");
            return Lists.newArrayList();
        }

        // 部分属性从已有分组数据中获取
        // sourceMap的key:groupId和业务类型，value:分组对象
        Map<String, DynamicObject> sourceMap = getSourceMap(groups);
        // An explicit iterator lets unmatched entries be removed during the loop; removing through
        // the list inside a for-each would throw ConcurrentModificationException.
        Iterator<DynamicObject> it = list.iterator();
        while (it.hasNext()) {
            DynamicObject dy = it.next();
            DynamicObject sourceDy = getSourceDy(dy, sourceMap);
            if (sourceDy == null) {
                LOG.error("not find main file type group, businesstype is +" + dy.getString("businesstype"));
                it.remove();
                continue;
            }
            // group and viewlocation are not copied, so each entry keeps its own. businesstype is
            // copied and can change: an entry of group 5 with type 1 that matched "5,2" ends up
            // with type 2.
            dy.set("name", sourceDy.get("name"));
            dy.set("businesstype", sourceDy.get("businesstype"));
            dy.set("pagetype", sourceDy.get("pagetype"));
            dy.set("dyviewpc", sourceDy.get("dyviewpc"));
            dy.set("dialogpc", sourceDy.get("dialogpc"));
            dy.set("dyviewmobile", sourceDy.get("dyviewmobile"));
            dy.set("dialogmobile", sourceDy.get("dialogmobile"));
            dy.set("requiredfields", sourceDy.get("requiredfields"));
            dy.set("noteditablefields", sourceDy.get("noteditablefields"));
            dy.set("filterfields", sourceDy.get("filterfields"));
        }
        return list;
    }

    /**
     * Looks up sources in order: "group,businesstype", then "group,2", then "1010,businesstype".
     * Returns null when all three miss. Example: for group 7, type 1, if "7,2" has viewlocation 2,
     * it is rejected and "1010,1" is returned.
     */
    private DynamicObject getSourceDy(DynamicObject dy, Map<String, DynamicObject> sourceMap) {
        // 先以组id+业务类型为key获取相同分组的组对象
        String mapKey = getMapKey(dy);
        DynamicObject sourceDy = sourceMap.get(mapKey);
        // 获取不到，则取同组业务类型为2的对象，仍取不到则取主档组
        if (sourceDy == null) {
            // The second try always uses business type "2", whatever the entry's own type is.
            mapKey = getMapKey(dy.getString("group.id"), "2");
            sourceDy = sourceMap.get(mapKey);
            // 业务类型为1时，不使用显示位置为2的对象
            if (sourceDy != null && StringUtils.equals(dy.getString("businesstype"), "1")) {
                String sourceViewLocation = sourceDy.getString("viewlocation");
                if (StringUtils.equals(sourceViewLocation, "2")) {
                    sourceDy = null;
                }
            }
            // The main-group result is returned as is, even when it is null.
            if (sourceDy == null) {
                mapKey = getMapKey(String.valueOf(MAIN_FILE_TYPE), dy.getString("businesstype"));
                return sourceMap.get(mapKey);
            }
        }
        return sourceDy;
    }

    /**
     * Being a Set, duplicate group ids across entries collapse to one query value.
     */
    private Set<Long> getGroupSet(List<DynamicObject> list) {
        Set<Long> set = list.stream().map(dy -> dy.getLong("group.id")).collect(Collectors.toSet());
        set.add(MAIN_FILE_TYPE);
        return set;
    }

    /**
     * Each entry is looked up in the number map by "groupId_number" and gets its viewlocation and
     * name. If updateMap holds a stored record for it, that record's values are written second and
     * so win. When the stored record's key differs, the map entry moves to that key, e.g. from
     * "5_a" to "5_b".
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
     * When several rows share a key, the first one is kept unless a later row is preset. A preset
     * row always replaces the current one, so among presets the last wins. Example: rows A (not
     * preset), B (preset), C (not preset) resolve to B.
     */
    private Map<String, DynamicObject> getSourceMap(DynamicObject[] groups) {
        Map<String, DynamicObject> map = Maps.newHashMapWithExpectedSize(4);
        for (DynamicObject dy : groups) {
            String mapKey = getMapKey(dy);
            // 保留预置对象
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
     * Produces keys such as "1010,1". The comma form differs from the "groupId_number" keys used
     * in beforeSkip.
     */
    private String getMapKey(String groupIdStr, String businessType) {
        return groupIdStr + "," + businessType;
    }

    @Override
    protected void afterOperate(List<Object> changedIdList, List<Object> idList) {
        // changedIdList is ignored; idList is passed in both positions.
        super.afterOperate(idList, idList);
    }

    @Override
    protected QFilter getGroupFiledQFilter() {
        // Parses the run parameter JSON again on every call.
        RunParamBo bo = (RunParamBo)SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        Set<String> allFieldNumberSet = Sets.newHashSetWithExpectedSize(16);
        bo.getSourceData().getFieldParamList().forEach(fieldParam -> allFieldNumberSet.add(fieldParam.getNumber()));
        // Of the containers, only attachment panels are added; their numbers sit in the same set
        // as the field numbers.
        bo.getSourceData().getContainerParamList().stream()
                .filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
                .forEach( param-> allFieldNumberSet.add(param.getNumber()));
        return new QFilter("number", "in", allFieldNumberSet);
    }
}
