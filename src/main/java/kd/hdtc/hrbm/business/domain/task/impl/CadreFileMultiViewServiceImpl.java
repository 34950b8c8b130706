/*
 * Merges the fields of registered info groups into existing multi-view configuration records and
 * then saves them. initData fills two instance fields from the run parameters: a set of field
 * numbers to delete and an ordered list of field and attachment-panel numbers to process.
 * doOperate must call initData first, because removeFields, filterField and
 * generateMultiViewConfig all read that state. doOperate loads each group's fields in one query
 * and sends each registration down the biztype "1" path or the other path. generateMultiViewConfig
 * finds or creates a group row in every config and adds or updates one field row per listed field.
 * The two lists are saved separately, and each records its ids in a PresetDataResultBo tree of
 * config, groupentity and fieldentity.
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
 * 干部档案多视图配置
 */
public class CadreFileMultiViewServiceImpl extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(CadreFileMultiViewServiceImpl.class);

    /**
     * 员工-干部档案多视图配置
     */
    private static final String HSPM_MULTI_VIEW_CONFIG_EMP = "hspm_multiviewconfigemp";

    /**
     * 干部-干部档案多视图配置
     */
    private static final String SOEBS_MULTI_VIEW_CONFIG = "soebs_multiviewconfig";

    /**
     * Service for the configs of registrations whose biztype is "1"; getMultiViewConfigs loads
     * them by the ids under "psfileviews".
     */
    private final IBaseEntityService empMultiService = CommonEntityServiceFactory.getEntityService(HSPM_MULTI_VIEW_CONFIG_EMP);

    /**
     * Service for the configs of every other biztype, loaded by the ids under "mgfileviews".
     */
    private final IBaseEntityService multiService = CommonEntityServiceFactory.getEntityService(SOEBS_MULTI_VIEW_CONFIG);

    /**
     * 字段number 实体标识
     */
    private static final String FIELD_NUMBER = "field.number";

    private static final String FIELD_ID = "field.id";

    /**
     * Columns read from info group fields: number, type, isedit and isrequired are used later, and
     * "group" is the column that queryInfoGroupFieldByGroupIds filters on.
     */
    private static final String SELECT_COMMON_FIELDS = String.join(",", "id", "name", "number", "category",
            "group", "isedit", "isrequired", "max", "maxcount", "min", "precision", "refkey", "scale", "type");

    private final IBaseEntityService infoGroupFieldEntityService = CommonEntityServiceFactory.getEntityService("soebs_infogroupfield");

    /**
     * 需要删除的字段集合
     */
    private Set<String> deleteFieldSet;

    /**
     * 待处理字段和附件面板字段
     */
    private List<String> allFieldList;

    /**
     * Numbers of field params are added first and attachment-panel containers after them, each in
     * input order; the loop in generateMultiViewConfig follows this order, so it sets the seq of
     * new field rows. Duplicates stay in the list but collapse in the set.
     */
    private void initData() {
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

        // Only containers of the attachment-panel type are kept; other containers are neither
        // processed nor deleted.
        List<ContainerParam> attlist = bo.getSourceData().getContainerParamList().stream()
                .filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
                .collect(Collectors.toList());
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
        // Runs before the empty check, so the run parameters are parsed even when there is nothing
        // to register.
        initData();
        List<Map<String, Object>> registerPersonInfoList = (List<Map<String, Object>>) TaskRunContext.get().getContextValue("registerPersonInfo");
        if (CollectionUtils.isEmpty(registerPersonInfoList)) {
            LOG.info("CadreFileMultiViewServiceImpl registerPersonInfo is empty");
            return;
        }

        // getLongValue normalises ids of any type, so these keys match the Long "group.id" keys of
        // the query result.
        Set<Long> infoGroupPageIds = registerPersonInfoList.stream()
                .map(map -> getLongValue(map.get("id")))
                .collect(Collectors.toSet());

        // A group with no fields is absent from this map, so the lookup below yields null and
        // generateMultiViewConfig skips that registration.
        Map<Long, List<DynamicObject>> groupIdAndInfoGroupFieldMap = this.queryInfoGroupFieldByGroupIds(infoGroupPageIds);

        // Each target entity has its own result tree; each config processed on a path adds one
        // groupentity node to it.
        PresetDataResultBo resultBo = new PresetDataResultBo();
        PresetDataResultBo empResultBo = new PresetDataResultBo();

        List<DynamicObject> multiViewConfigList = new ArrayList<>(10);
        List<DynamicObject> empMultiViewConfigList = new ArrayList<>(10);
        for (Map<String, Object> info : registerPersonInfoList) {
            String bizType = (String) info.get("biztype");
            List<DynamicObject> infoGroupFields = groupIdAndInfoGroupFieldMap.get(getLongValue(info.get("id")));

            if ("1".equals(bizType)) {
                // 员工
                DynamicObject[] empMultiViewConfigs = this.generateMultiViewConfig(info, infoGroupFields, empResultBo);
                if (empMultiViewConfigs != null && empMultiViewConfigs.length > 0) {
                    empMultiViewConfigList.addAll(Arrays.asList(empMultiViewConfigs));
                }
                continue;
            }

            DynamicObject[] multiViewConfigs = this.generateMultiViewConfig(info, infoGroupFields, resultBo);
            if (multiViewConfigs != null && multiViewConfigs.length > 0) {
                multiViewConfigList.addAll(Arrays.asList(multiViewConfigs));
            }

        }
        // Saved only when non-empty, because saveMultiViewConfigDyn reads the entity name from the
        // first element.
        if (!CollectionUtils.isEmpty(empMultiViewConfigList)) {
            this.saveMultiViewConfigDyn(empMultiViewConfigList, empResultBo);
        }
        if (!CollectionUtils.isEmpty(multiViewConfigList)) {
            this.saveMultiViewConfigDyn(multiViewConfigList, resultBo);
        }
    }

    /**
     * Returns the loaded configs after changing them in place, or null when the group has no
     * fields or the registration lists no config ids. For each config it finds or builds the group
     * row, drops rows for deleted fields, then adds or updates one field row per number in
     * allFieldList that passes filterField.
     */
    private DynamicObject[] generateMultiViewConfig(Map<String, Object> info, List<DynamicObject> infoGroupFields
            , PresetDataResultBo toolResultDataBo) {
        if (CollectionUtils.isEmpty(infoGroupFields)) {
            // 分组下没有字段，跳过
            return null;
        }
        String bizType = (String) info.get("biztype");
        // 根据注册信息获取配置
        DynamicObject[] multiViewConfigs = this.getMultiViewConfigs(info, bizType);
        if (multiViewConfigs == null || multiViewConfigs.length == 0) {
            return null;
        }

        // On duplicate field numbers the first row wins.
        Map<String, DynamicObject> infoGroupFieldMap = infoGroupFields.stream().collect(Collectors.toMap(dy -> dy.getString("number"),
                dy -> dy,
                (k1, k2) -> k1));
        Set<Long> groupFieldSet = infoGroupFields.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        // Kept as a string because it is compared with the string columns groupid and relation.
        String infoGroupPageRegisterId = info.get("id").toString();

        // One new id per config for a group row that may be built; when a row already exists, its
        // id replaces the generated one, so entityIds always holds the group row used for each
        // config.
        long[] entityIds = ID.genLongIds(multiViewConfigs.length);
        // When exttype is "1" an existing group keeps its name; otherwise the registration name
        // overwrites it.
        String extType = this.getRunParamStrByKey("exttype");

        // 返回数据
        PresetDataResultBo entryData = new PresetDataResultBo();

        for (int index = 0; index < multiViewConfigs.length; index++) {
            DynamicObject multiViewConfig = multiViewConfigs[index];
            DynamicObjectCollection groupEntityCol = multiViewConfig.getDynamicObjectCollection("groupentity");

            DynamicObject dynamicObject = this.getGroupEntity(groupEntityCol, groupFieldSet, infoGroupPageRegisterId);
            boolean isNewGroup = false;
            if (dynamicObject != null) {
                entityIds[index] = dynamicObject.getLong("id");
            } else {
                // 新构建分组明细
                isNewGroup = true;
                dynamicObject = this.buildGroupEntity(entityIds[index], infoGroupPageRegisterId, info, groupEntityCol);
            }

            if (!HRStringUtils.equals(extType, "1")) {
                dynamicObject.set("groupname", info.get("name"));
            }

            DynamicObjectCollection fieldEntityCol = dynamicObject.getDynamicObjectCollection("fieldentity");
            this.removeFields(fieldEntityCol);
            // Seq is taken after the removal, so new rows are numbered after the rows that remain.
            int seq = MetaFieldTypeUtils.getSeq(fieldEntityCol);

            // Indexed in step with allFieldList; skipped fields keep their generated id in this
            // array.
            long[] subEntityIds = ID.genLongIds(allFieldList.size());
            PresetDataResultBo subEntryData = new PresetDataResultBo();

            // Existing rows are keyed by the number of the field they reference; on duplicates the
            // first row wins.
            Map<String, DynamicObject> fieldEntityMap = fieldEntityCol.stream().collect(Collectors.toMap(dy ->
                            dy.getString(FIELD_NUMBER), dy -> dy,
                    (k1, k2) -> k1));
            for (int idx = 0; idx < allFieldList.size(); idx++) {
                DynamicObject field = infoGroupFieldMap.get(allFieldList.get(idx));
                // True when the number is not a field of this group, is "description", is marked
                // for deletion, or is an attachment while no dialog is configured; this also
                // guards field.getString below against null.
                if (this.filterField(field, info)) {
                    continue;
                }

                DynamicObject fieldEntity = null;
                // A freshly built group has no field rows, so the lookup is skipped.
                if (!isNewGroup) {
                    fieldEntity = fieldEntityMap.get(field.getString("number"));
                }
                if (fieldEntity == null) {
                    // 构建字段明细行
                    buildFieldEntity(subEntityIds[idx], field, seq++, fieldEntityCol);
                } else {
                    // For an existing row only the id is recorded and isedit and isrequired are
                    // refreshed; its type and seq stay as they were.
                    subEntityIds[idx] = fieldEntity.getLong("id");
                    this.setFiledValue(fieldEntity, field);
                }
            }
            // A group row left with no fields is removed from the config, but its id is still
            // reported in entityIds.
            if (fieldEntityCol.isEmpty()) {
                // 当前明细下没有字段，清除分组
                long removeGroupId = dynamicObject.getLong("id");
                groupEntityCol.removeIf(dy -> dy.getLong("id") == removeGroupId);
            }

            subEntryData.setNumber("fieldentity");
            subEntryData.setIdList(Arrays.stream(subEntityIds).boxed().collect(Collectors.toList()));
            entryData.addSubData(subEntryData);
        }

        entryData.setIdList(Arrays.stream(entityIds).boxed().collect(Collectors.toList()));
        entryData.setNumber("groupentity");
        // Builds the tree config → groupentity (one node per config) → fieldentity (one node per
        // group row).
        toolResultDataBo.addSubData(entryData);
        return multiViewConfigs;
    }

    /**
     * 查找当前信息组对应的分组明细，存在子分组时优先返回包含本组字段的子分组
     *
     * @param groupEntityCol          分组明细集合
     * @param groupFieldSet           当前信息组字段id集合
     * @param infoGroupPageRegisterId 信息组注册id
     * @return 分组明细，不存在时返回null
     */
    private DynamicObject getGroupEntity(DynamicObjectCollection groupEntityCol, Set<Long> groupFieldSet, String infoGroupPageRegisterId) {
        // 判断分组集合中是否存在当前分组
        Optional<DynamicObject> opDy = groupEntityCol.stream().filter(dy -> {
            // 如果传进来的分组id与实体中分组id 相等，直接返回true
            if (infoGroupPageRegisterId.equals(dy.getString("groupid"))) {
                // Direct match: the row was built for this registration.
                return true;
            }
            String relationGroup = dy.getString("relation");
            if (HRStringUtils.isEmpty(relationGroup)) {
                return false;
            }
            // A relation equal to the row's own groupid points only at itself, so it can't link
            // another registration.
            if (relationGroup.equals(dy.getString("groupid"))) {
                return false;
            }
            // Example: for registration "B", a row with groupid "A" and relation "A,B" splits into
            // "A" and "B" and matches on "B".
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
            // Child rows point at the matched row through parentgroupid; when there are none the
            // matched row itself is returned.
            List<DynamicObject> subGroupEntityList = groupEntityCol.stream().filter(dy -> groupId.equals(dy.getString("parentgroupid")))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(subGroupEntityList)) {
                return opDy.get();
            }
            for (DynamicObject subGroup : subGroupEntityList) {
                // The child chosen is the first one that already holds a field of this group;
                // otherwise the first child is used.
                if (subGroup.getDynamicObjectCollection("fieldentity").stream().anyMatch(entity -> groupFieldSet.contains(entity.getLong("field.id")))) {
                    return subGroup;
                }
            }
            // 如果不存在返回第一个
            return subGroupEntityList.get(0);
        }
        return null;
    }

    /**
     * Removes existing field rows whose referenced field number is in deleteFieldSet; does nothing
     * when the set is empty.
     */
    private void removeFields(DynamicObjectCollection fieldEntityCol) {
        if (CollectionUtils.isEmpty(deleteFieldSet)) {
            return;
        }
        fieldEntityCol.removeIf(fieldEntity -> deleteFieldSet.contains(fieldEntity.getString(FIELD_NUMBER)));
    }

    /**
     * 字段过滤处理
     *
     * @param field field
     * @param info  info
     * @return true 过滤
     */
    private boolean filterField(DynamicObject field, Map<String, Object> info) {
        // Null when a number in allFieldList is not a field of the current group.
        if (field == null) {
            return true;
        }

        // 描述字段过滤
        if ("description".equals(field.getString("number"))) {
            return true;
        }
        if (deleteFieldSet.contains(field.getString("number"))) {
            return true;
        }
        // 未配置弹窗时，过滤附件面板字段
        return HRStringUtils.isEmpty((String) info.get("dialogpc")) && "18".equals(field.getString("type"));
    }

    /**
     * Appends a group row to the config's collection; relation is set to the row's own id, which
     * getGroupEntity treats as linking no other group. All flags start false and configarea falls
     * back to "1" when no viewlocation is given.
     */
    private DynamicObject buildGroupEntity(long id, String infoGroupPageRegisterId, Map<String, Object> info, DynamicObjectCollection groupEntityCol) {
        // Seq is read before addNew, so the new row is numbered from the rows already present.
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
        String viewlocation = (String) info.get("viewlocation");
        if (HRStringUtils.isEmpty(viewlocation)) {
            viewlocation = "1";
        }
        dynamicObject.set("configarea", viewlocation);
        return dynamicObject;
    }

    /**
     * 构造字段实体
     *
     * @param id                  主键id
     * @param field               字段
     * @param seq                 序号
     * @param fieldEntityCol 实体集合
     */
    private void buildFieldEntity(long id, DynamicObject field, int seq, DynamicObjectCollection fieldEntityCol) {
        // The new row is already part of fieldEntityCol, so it is saved with its config.
        DynamicObject fieldEntity = fieldEntityCol.addNew();
        fieldEntity.set("id", id);
        // field
        fieldEntity.set("field", field);
        // seq
        fieldEntity.set("seq", seq);

        // 设置字段
        setFiledValue(fieldEntity, field);

        fieldEntity.set("isaudit", Boolean.FALSE);

        // 设置字段类型
        setFieldType(fieldEntity, field);
    }

    /**
     * 设置字段值
     *
     * @param fieldEntity fieldEntity
     * @param field       field
     */
    private void setFiledValue(DynamicObject fieldEntity, DynamicObject field) {
        fieldEntity.set("isedit", field.getBoolean("isedit"));
        fieldEntity.set("isrequired", field.getBoolean("isrequired"));
    }

    /**
     * 根据原字段类型设置字段
     *
     * @param fieldEntity -
     * @param field       -
     */
    private void setFieldType(DynamicObject fieldEntity, DynamicObject field) {
        // Type "18" maps to "3", "12" to "2" and every other type to "1"; "18" is also the type
        // filterField drops when no dialog is set.
        if ("18".equals(field.getString("type"))) {
            fieldEntity.set("fieldtype", "3");
            return;
        }
        if ("12".equals(field.getString("type"))) {
            fieldEntity.set("fieldtype", "2");
            return;
        }
        fieldEntity.set("fieldtype", "1");
    }

    /**
     * 根据注册信息获取已有配置
     *
     * @param info    信息
     * @param bizType biztype
     * @return DynamicObject[]
     */
    private DynamicObject[] getMultiViewConfigs(Map<String, Object> info, String bizType) {
        // Picks the id list and service by biztype; returns null when the list is missing or
        // empty.
        String fileName;
        IBaseEntityService baseEntityService;
        if ("1".equals(bizType)) {
            fileName = "psfileviews";
            baseEntityService = empMultiService;
        } else {
            fileName = "mgfileviews";
            baseEntityService = multiService;
        }
        List<Object> list = (List<Object>) info.get(fileName);
        if (CollectionUtils.isNotEmpty(list)) {
            return queryMultiViewConfigsByIdList(baseEntityService, list.stream().map(this::getLongValue)
                    .collect(Collectors.toSet()));
        }
        return null;
    }

    private void saveMultiViewConfigDyn(List<DynamicObject> multiViewConfigs, PresetDataResultBo toolResultDataBo) {
        // Each list holds configs from one service, so the first element's entity name stands for
        // all of them.
        String entityNumber = multiViewConfigs.get(0).getDataEntityType().getName();
        toolResultDataBo.setNumber(entityNumber);
        // The ids returned by the save go into the result, and the finished tree is added to the
        // shared operate result.
        List<Object> idList = MetaFieldTypeUtils.save(multiViewConfigs.toArray(new DynamicObject[0]), getOperateResultBo());
        toolResultDataBo.setIdList(idList);
        getOperateResultBo().getDataResultBo().addPresetDataResultBo(toolResultDataBo);
    }

    private DynamicObject[] queryMultiViewConfigsByIdList(IBaseEntityService baseEntityService, Collection<Long> idList) {
        // Loads the full records, including groupentity and its fieldentity rows, which
        // generateMultiViewConfig edits.
        return baseEntityService.loadDynamicObjectArray(new QFilter("id", "in", idList).toArray());
    }

    private Long getLongValue(Object obj) {
        // A null argument throws NullPointerException on toString.
        return obj instanceof Long ? (Long) obj : Long.valueOf(obj.toString());
    }

    /**
     * <h2>根据分组id集合查询分组下的字段，按分组id归组</h2>
     *
     * @param groupId groupIdList
     * @return Map<Long, List<DynamicObject>>
     */
    private Map<Long, List<DynamicObject>> queryInfoGroupFieldByGroupIds(Collection<Long> groupId) {
        QFilter groupIdFilter = new QFilter("group", "in", groupId);
        DynamicObject[] infoGroupFields = infoGroupFieldEntityService.query(SELECT_COMMON_FIELDS, new QFilter[]{groupIdFilter});
        // Fields are grouped by the id of the group they belong to; groups without fields get no
        // key.
        return Stream.of(infoGroupFields).collect(Collectors.groupingBy(dy -> dy.getLong("group.id")));
    }

}
