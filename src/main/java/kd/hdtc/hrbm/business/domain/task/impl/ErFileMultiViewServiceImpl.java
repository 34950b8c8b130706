/*
 * Adds the fields of registered person information groups to existing multi-view configurations
 * and saves them. doOperate first runs initData, which fills the deleted-number set and the
 * ordered all-number list that the helper methods share, so initData must run before any config is
 * generated. Each registered group from the task context is matched to its info-group fields and
 * to the employee config entity (biztype "1") or the general one. In each config a group entry is
 * found or created, and field entries are removed, updated or added. Each entity's configs are
 * saved in one batch, and their ids are reported as a tree of result holders.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人力云多视图配置子工具
 *
 */
public class ErFileMultiViewServiceImpl extends AbstractOperateService {

    /** 日志 */
    private static final Log LOG = LogFactory.getLog(ErFileMultiViewServiceImpl.class);

    /** 常量：多视图配置（人员） */
    private static final String HSPM_MULTI_VIEW_CONFIG_EMP = "hspm_multiviewconfigemp";

    /** 常量：多视图配置 */
    private static final String HSPM_MULTI_VIEW_CONFIG = "hspm_multiviewconfig";

    /**
     * Path to the number of the field a field entry refers to; used to key entries and to match
     * deleted numbers.
     */
    private static final String FIELD_NUMBER = "field.number";

    /**
     * Path to the id of the field a field entry refers to; used to find which child group already
     * holds a group's fields.
     */
    private static final String FIELD_ID = "field.id";

    /** 常用查询字段 */
    private static final String SELECT_COMMON_FIELDS = String.join(",", "id", "name", "number", "category", "group", "isedit",
            "isrequired", "max", "maxcount", "min", "precision", "refkey", "scale", "type");

    /**
     * Service for the employee config entity; multiService below serves every other business type.
     */
    private final IBaseEntityService empMultiService = CommonEntityServiceFactory.getEntityService(HSPM_MULTI_VIEW_CONFIG_EMP);

    private final IBaseEntityService multiService = CommonEntityServiceFactory.getEntityService(HSPM_MULTI_VIEW_CONFIG);

    private final IBaseEntityService infoGroupFieldEntityService =
            CommonEntityServiceFactory.getEntityService("hspm_infogroupfield");

    /**
     * Numbers of fields and attachment panels flagged as deleted in the run parameters. initData
     * fills it, and removeFields and filterField read it.
     */
    private Set<String> deleteFieldSet;

    /**
     * Numbers of all fields, then all attachment panels, in parameter order. Its index also
     * selects the pre-generated id for a new field entry.
     */
    private List<String> allFieldList;

    private void initData() {

        // Rebuilds both collections from the run parameters on every call, so nothing carries over
        // between runs on the same instance.
        RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        List<FieldParam> fieldParamList = bo.getSourceData().getFieldParamList();
        deleteFieldSet = Sets.newHashSetWithExpectedSize(fieldParamList.size());
        allFieldList = Lists.newArrayListWithCapacity(fieldParamList.size());
        for (FieldParam fieldParam : fieldParamList) {
            String number = fieldParam.getNumber();
            if (fieldParam.isDelete()) {
                deleteFieldSet.add(number);
            }
            allFieldList.add(number);
        }
        //添加附件字段
        List<ContainerParam> attlist = bo.getSourceData().getContainerParamList().stream()
                .filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
                .collect(Collectors.toList());
        // Attachment panels are handled like fields: they go after the plain fields and are
        // tracked as deleted when flagged.
        for (ContainerParam containerParam : attlist) {
            String number = containerParam.getNumber();
            if (containerParam.isDelete()) {
                deleteFieldSet.add(number);
            }
            allFieldList.add(number);
        }
    }

    @Override
    protected void doOperate() {

        initData();

        // Each entry describes one registered group: its id, biztype, name, view location, PC
        // dialog setting, and the config ids listed under psfileviews or mgfileviews.
        List<Map<String, Object>> registerPersonInfoList = (List<Map<String, Object>>) TaskRunContext.get().getContextValue(
                "registerPersonInfo");
        if (CollectionUtils.isEmpty(registerPersonInfoList)) {
            LOG.info("ErFileMultiViewServiceImpl registerPersonInfo is empty");
            return;
        }

        // Registered group ids may arrive as Long or as another type, so getLongValue normalises
        // them before the field query.
        Set<Long> infoGroupPageIds = registerPersonInfoList.stream().map(map -> getLongValue(map.get("id"))).collect(Collectors.toSet());
        //根据注册信息获取信息集字段
        Map<Long, List<DynamicObject>> groupIdAndInfoGroupFieldMap = queryInfoGroupFieldByGroupIds(infoGroupPageIds);

        // Employee configs and the others belong to different entities, so they keep separate
        // lists and result holders and are saved as separate batches.
        PresetDataResultBo resultBo = new PresetDataResultBo();
        PresetDataResultBo empResultBo = new PresetDataResultBo();
        List<DynamicObject> multiViewConfigList = new ArrayList<>(10);
        List<DynamicObject> empMultiViewConfigList = new ArrayList<>(10);
        for (Map<String, Object> info : registerPersonInfoList) {
            String bizType = (String)info.get("biztype");
            // Null when the group has no info-group fields; generateMultiViewConfig then returns
            // null and nothing is added.
            List<DynamicObject> infoGroupFields = groupIdAndInfoGroupFieldMap.get(getLongValue(info.get("id")));
            if ("1".equals(bizType)) {
                DynamicObject[] empMultiViewConfigs = generateMultiViewConfig(info, infoGroupFields, empResultBo);
                if (empMultiViewConfigs != null && empMultiViewConfigs.length > 0) {
                    empMultiViewConfigList.addAll(Arrays.asList(empMultiViewConfigs));
                }
            } else {
                DynamicObject[] multiViewConfigs = generateMultiViewConfig(info, infoGroupFields, resultBo);
                if (multiViewConfigs != null && multiViewConfigs.length > 0) {
                    multiViewConfigList.addAll(Arrays.asList(multiViewConfigs));
                }
            }
        }

        // An empty list is skipped, because saveMultiViewConfigDyn reads the entity name from the
        // first element.
        if (!CollectionUtils.isEmpty(empMultiViewConfigList)) {
            saveMultiViewConfigDyn(empMultiViewConfigList, empResultBo);
        }

        if (!CollectionUtils.isEmpty(multiViewConfigList)) {
            saveMultiViewConfigDyn(multiViewConfigList, resultBo);
        }

    }

    /**
     * 生成多视图配置
     */
    private DynamicObject[] generateMultiViewConfig(Map<String, Object> info, List<DynamicObject> infoGroupFields,
                                                    PresetDataResultBo toolResultDataBo) {
        // Returns null, adding nothing to the result holder, when there are no fields or no config
        // ids to load.
        if (CollectionUtils.isEmpty(infoGroupFields)) {
            // 没有字段不创建多视图配置
            return null;
        }
        String bizType = (String)info.get("biztype");
        DynamicObject[] multiViewConfigs = getMultiViewConfigs(info, bizType);
        if (multiViewConfigs == null || multiViewConfigs.length == 0) {
            return null;
        }
        Map<String, DynamicObject> infoGroupFieldMap = infoGroupFields.stream()
                .collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (k1, k2) -> k1));
        Set<Long> groupFieldSet = infoGroupFields.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        String infoGroupPageRegisterId = info.get("id").toString();
        // Pre-generates one id per config. When an existing group entry is found, its id replaces
        // the generated one, so entityIds lists the group entry used in each config, in config
        // order.
        long[] entityIds = ID.genLongIds(multiViewConfigs.length);
        // When exttype is "1", an existing group keeps its name. Otherwise it is renamed to the
        // registered name on every run.
        String extType = getRunParamStrByKey("exttype");
        PresetDataResultBo entryData = new PresetDataResultBo();
        for (int index = 0; index < multiViewConfigs.length; index++) {
            DynamicObject multiViewConfig = multiViewConfigs[index];
            DynamicObjectCollection groupEntityCol = multiViewConfig.getDynamicObjectCollection("groupentity");
            // Reuses a matching group entry when getGroupEntity finds one; otherwise a new entry
            // is appended with the pre-generated id.
            DynamicObject dynamicObject = getGroupEntity(groupEntityCol, groupFieldSet, infoGroupPageRegisterId);
            boolean isNewGroup = false;
            if (dynamicObject != null) {
                entityIds[index] = dynamicObject.getLong("id");
            } else {
                isNewGroup = true;
                dynamicObject = buildGroupEntity(entityIds[index], infoGroupPageRegisterId, info, groupEntityCol);
            }
            if (!HRStringUtils.equals(extType, "1")) {
                dynamicObject.set("groupname", info.get("name"));
            }
            DynamicObjectCollection fieldEntityCol = dynamicObject.getDynamicObjectCollection("fieldentity");
                // 移除被删除的字段
                removeFields(fieldEntityCol);
                // Sequence numbers for new entries start from the value that
                // MetaFieldTypeUtils.getSeq derives from the existing entries and rise by one for
                // each entry added.
                int seq = MetaFieldTypeUtils.getSeq(fieldEntityCol);
                // Ids line up with allFieldList by index. A reused entry overwrites its slot with
                // its existing id.
                long[] subEntityIds = ID.genLongIds(allFieldList.size());
                PresetDataResultBo subEntryData = new PresetDataResultBo();
                // Built after removeFields, so entries for deleted fields cannot be matched and
                // reused.
                Map<String, DynamicObject> fieldEntityMap = fieldEntityCol.stream()
                        .collect(Collectors.toMap(dy -> dy.getString(FIELD_NUMBER), dy -> dy, (k1, k2) -> k1));
                for (int idx = 0; idx < allFieldList.size(); idx++) {
                    DynamicObject field = infoGroupFieldMap.get(allFieldList.get(idx));
                    // Skips numbers that have no field in this group, as well as description,
                    // deleted and filtered fields.
                    if (filterField(field, info)) {
                        continue;
                    }
                    DynamicObject fieldEntity = null;
                    // A freshly built group has no entries to reuse, so the lookup is skipped and
                    // every field gets a new entry.
                    if (!isNewGroup) {
                        fieldEntity = fieldEntityMap.get(field.getString("number"));
                    }
                    if (fieldEntity == null) {
                        buildFieldEntity(subEntityIds[idx], field, seq++, fieldEntityCol);
                    } else {
                        subEntityIds[idx] = fieldEntity.getLong("id");
                        setFiledValue(fieldEntity, field);
                    }
                }
                // A group left with no field entries, whether through removals or because every
                // field was filtered out, is dropped from the config by id.
                if (fieldEntityCol.isEmpty()) {
                    long removeGroupId = dynamicObject.getLong("id");
                    groupEntityCol.removeIf(dy -> dy.getLong("id") == removeGroupId);
                }
                // Each config's group gets its own sub holder of field entry ids, added in config
                // order.
                subEntryData.setNumber("fieldentity");
                subEntryData.setIdList(Arrays.stream(subEntityIds).boxed().collect(Collectors.toList()));
                entryData.addSubData(subEntryData);
        }
        entryData.setIdList(Arrays.stream(entityIds).boxed().collect(Collectors.toList()));
        entryData.setNumber("groupentity");
        toolResultDataBo.addSubData(entryData);
        return multiViewConfigs;
    }

    /**
     * 获取组实体
     *
     * @return {@link DynamicObject} 组实体
     */
    private DynamicObject getGroupEntity(DynamicObjectCollection groupEntityCol, Set<Long> groupFieldSet,
                                         String infoGroupPageRegisterId) {
        // 先找 groupid 等于注册组，或 relation 中包含注册组的分组
        Optional<DynamicObject> opDy = groupEntityCol.stream().filter(dy -> {
            //注册组自身存在
            if (infoGroupPageRegisterId.equals(dy.getString("groupid"))) {
                // A direct match on the registered group id is accepted without checking relation.
                return true;
            }
            //被依赖字段为空
            String relationGroup = dy.getString("relation");
            if (HRStringUtils.isEmpty(relationGroup)) {
                return false;
            }
            //relation 与自身 groupid 相同时不匹配
            if (relationGroup.equals(dy.getString("groupid"))) {
                return false;
            }
            // relation holds comma-separated group ids; for example, relation "7,9" matches
            // registered group "9".
            String[] relationGroups = relationGroup.split(",");
            for (String group : relationGroups) {
                if (infoGroupPageRegisterId.equals(group)) {
                    return true;
                }
            }
            return false;
        }).findFirst();
        if (opDy.isPresent()) {
            String groupId = opDy.get().getString("groupid");
            // Child groups of the match are those whose parentgroupid equals its groupid. Without
            // children, the match itself is used.
            List<DynamicObject> subGroupEntityList = groupEntityCol.stream()
                    .filter(dy -> groupId.equals(dy.getString("parentgroupid")))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(subGroupEntityList)) {
                return opDy.get();
            }
            // Prefers the first child that already holds one of this group's fields, compared by
            // field id. Otherwise it falls back to the first child.
            for (DynamicObject subGroup : subGroupEntityList) {
                if (subGroup.getDynamicObjectCollection("fieldentity").stream()
                        .anyMatch(entity -> groupFieldSet.contains(entity.getLong(FIELD_ID)))) {
                    return subGroup;
                }
            }
            return subGroupEntityList.get(0);
        }
        return null;
    }

    /**
     * Drops existing field entries whose field number was flagged as deleted. Nothing is removed
     * when no deletions were flagged.
     */
    private void removeFields(DynamicObjectCollection fieldEntityCol) {
        if (CollectionUtils.isEmpty(deleteFieldSet)) {
            return;
        }
        fieldEntityCol.removeIf(fieldEntity -> deleteFieldSet.contains(fieldEntity.getString(FIELD_NUMBER)));
    }

    /**
     * Returns true when a number has no field in this group, for the description field, for
     * deleted fields, and for type "18" fields when the group has no PC dialog setting.
     */
    private boolean filterField(DynamicObject field, Map<String, Object> info) {
        if (field == null) {
            return true;
        }
        //描述字段不生成多视图字段
        if ("description".equals(field.getString("number"))) {
            return true;
        }
        //被删除的字段不生成多视图字段
        if (deleteFieldSet.contains(field.getString("number"))) {
            return true;
        }
        //无PC弹窗时不生成多视图附属子表字段
        return HRStringUtils.isEmpty((String)info.get("dialogpc")) && "18".equals(field.getString("type"));
    }

    /**
     * Sets both groupid and relation to the registered group id, so getGroupEntity matches this
     * entry on a later run. All permission flags start false.
     */
    private DynamicObject buildGroupEntity(long id, String infoGroupPageRegisterId,
                                           Map<String, Object> info,
                                           DynamicObjectCollection groupEntityCol) {
        int seq = MetaFieldTypeUtils.getSeq(groupEntityCol);
        DynamicObject dynamicObject = groupEntityCol.addNew();
        dynamicObject.set("id", id);
        dynamicObject.set("groupid", infoGroupPageRegisterId);
        dynamicObject.set("relation", infoGroupPageRegisterId);
        dynamicObject.set("allisedit", Boolean.FALSE);
        dynamicObject.set("allisrequired", Boolean.FALSE);
        dynamicObject.set("allisaudit", Boolean.FALSE);
        dynamicObject.set("isallowadd", Boolean.FALSE);
        dynamicObject.set("seq", seq);
        dynamicObject.set("groupname", info.get("name"));
        String viewLocation = (String)info.get("viewlocation");
        // An empty view location defaults the config area to "1".
        if (HRStringUtils.isEmpty(viewLocation)) {
            viewLocation = "1";
        }
        dynamicObject.set("configarea", viewLocation);
        return dynamicObject;
    }

    /**
     * Appends a field entry that refers to the info-group field, copies its edit and required
     * flags, turns audit off and derives fieldtype from the field's type.
     */
    private void buildFieldEntity(long id, DynamicObject field, int seq, DynamicObjectCollection fieldEntityCol) {
        DynamicObject fieldEntity = fieldEntityCol.addNew();
        fieldEntity.set("id", id);
        fieldEntity.set("field", field);
        fieldEntity.set("seq", seq);
        setFiledValue(fieldEntity, field);
        fieldEntity.set("isaudit", Boolean.FALSE);
        setFieldType(fieldEntity, field);
    }

    /**
     * Runs for both new and reused entries, so an entry's edit and required flags follow the
     * info-group field on every run.
     */
    private void setFiledValue(DynamicObject fieldEntity, DynamicObject field) {
        fieldEntity.set("isedit", field.getBoolean("isedit"));
        fieldEntity.set("isrequired", field.getBoolean("isrequired"));
    }

    /**
     * 按字段类型设置多视图字段类型：类型 18 设为 3，类型 12 设为 2，其他设为 1
     */
    private void setFieldType(DynamicObject fieldEntity, DynamicObject field) {
        if ("18".equals(field.getString("type"))) {
            fieldEntity.set("fieldtype", "3");
        } else if ("12".equals(field.getString("type"))) {
            fieldEntity.set("fieldtype", "2");
        } else {
            fieldEntity.set("fieldtype", "1");
        }
    }

    /**
     * The biztype picks the id list and service: "1" uses psfileviews with the employee service,
     * and any other value, null included, uses mgfileviews. Returns null when no ids are listed.
     */
    private DynamicObject[] getMultiViewConfigs(Map<String, Object> info, String bizType) {
        String fileName;
        IBaseEntityService baseEntityService;
        if ("1".equals(bizType)) {
            //员工业务类型
            fileName = "psfileviews";
            baseEntityService = empMultiService;
        } else {
            fileName = "mgfileviews";
            baseEntityService = multiService;
        }
        List<Object> list = (List<Object>)info.get(fileName);
        if (CollectionUtils.isNotEmpty(list)) {
            return queryMultiViewConfigsByIdList(baseEntityService,
                    list.stream().map(this::getLongValue).collect(Collectors.toSet()));
        }
        return null;
    }

    private void saveMultiViewConfigDyn(List<DynamicObject> multiViewConfigs, PresetDataResultBo toolResultDataBo) {
        // Callers pass only non-empty lists whose configs share one entity, so the first config
        // names the entity for the whole batch.
        String entityNumber = multiViewConfigs.get(0).getDataEntityType().getName();
        toolResultDataBo.setNumber(entityNumber);
        // The saved ids are put on the holder that already carries the group and field sub data
        // built in generateMultiViewConfig, and that holder is added to the operation result.
        List<Object> idList = MetaFieldTypeUtils.save(
                multiViewConfigs.toArray(new DynamicObject[0]), getOperateResultBo());
        toolResultDataBo.setIdList(idList);
        getOperateResultBo().getDataResultBo().addPresetDataResultBo(toolResultDataBo);
    }

    private DynamicObject[] queryMultiViewConfigsByIdList(IBaseEntityService baseEntityService, Collection<Long> idList) {
        return baseEntityService.loadDynamicObjectArray(new QFilter("id", "in", idList).toArray());
    }

    /**
     * Returns a Long unchanged and parses anything else from its string form, so Integer 5 and "5"
     * both become 5L. Non-numeric text throws NumberFormatException.
     */
    private Long getLongValue(Object obj) {
        return obj instanceof Long ? (Long)obj : Long.valueOf(obj.toString());
    }

    /**
     * Loads the common columns of every info-group field in the given groups and groups them by
     * group id. A group without fields gets no key, so callers receive null for it.
     */
    private Map<Long, List<DynamicObject>> queryInfoGroupFieldByGroupIds(Collection<Long> groupId) {
        QFilter groupIdFilter = new QFilter("group", "in", groupId);
        DynamicObject[] infoGroupFields =
                infoGroupFieldEntityService.query(SELECT_COMMON_FIELDS, new QFilter[]{groupIdFilter});
        return Stream.of(infoGroupFields).collect(Collectors.groupingBy(dy -> dy.getLong("group.id")));
    }

}
