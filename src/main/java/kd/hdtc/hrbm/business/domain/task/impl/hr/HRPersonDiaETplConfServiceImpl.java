/*
 * Builds one system-preset import template configuration for the mass-maintenance entity named in
 * the task context and merges it into any stored preset. getDataEntityList first parses the run
 * parameters into lists of fields to import and to drop, then builds header values, two entity
 * relations and a flat tree of entity and field rows for the main entity, the position relation
 * entity and the personnel file entity. Stored records are matched by query entity, and
 * fillUpdateData appends only new main-entity field rows and unchecks dropped ones, so it relies
 * on the lists that getDataEntityList filled. afterOperate then re-enables any affected record
 * left disabled.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.impl.PresetDataOperateServiceImpl;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * description: 人员导入模板配置
 * 表：hies_diaetplconf
 */
public class HRPersonDiaETplConfServiceImpl extends PresetDataOperateServiceImpl {
    /**
     * Fields imported from hrpi_empposorgrel, in this order; only those that entity marks
     * importable become tree rows.
     */
    private final List<String> posFieldList = Arrays.asList("adminorg", "apositiontype", "position", "stdposition",
            "job", "depemp");
    /**
     * Fields imported from hspm_ermanfile; depemp appears here and in posFieldList and is also the
     * unique value of both relations.
     */
    private final List<String> eRmanFileFieldList = Arrays.asList("org", "empgroup", "depemp");
    private static final String DEP_EMP = "depemp";
    private static final String PERSON = "person";
    private static final String BO_ID = "boid";
    private static final String HRPI_EMPPOSORGREL = "hrpi_empposorgrel";
    private static final String HSPM_ERMANFILE = "hspm_ermanfile";
    /**
     * Comma-wrapped list of the two fields that initData always puts first in enableFieldList.
     */
    private static final String UNIQUE_VAL = ",person,boid,";
    private final LocaleString desc = ResManager.getLocaleString("无需填写", "DiaETplConfServiceImpl_0",
            "hdtc-hrbm-business");

    /**
     * Running seq for tree rows, shared by every block buildTreeEntryEntity adds, so the three
     * entity blocks number on from one another instead of each starting at 1.
     */
    private int treeSeq = 1;
    /**
     * Filled by initData; person and boid come first, then every non-deleted field in run
     * parameter order.
     */
    private List<String> enableFieldList;
    /**
     * Filled by initData with the deleted fields; setDeleteFiledValue later unchecks the matching
     * stored rows.
     */
    private List<String> deleteFieldList;

    @Override
    protected String entityName() {
        return "hies_diaetplconf";
    }

    @Override
    protected List<DynamicObject> getDataEntityList() {
        // Must run before buildDy, because the main-entity tree rows are built from
        // enableFieldList.
        initData();
        return Lists.newArrayList(buildDy());
    }

    /**
     * Runs only when something changed, but then checks every id in idList, not just the changed
     * ones.
     */
    @Override
    protected void afterOperate(List<Object> changedIdList, List<Object> idList) {
        if (CollectionUtils.isEmpty(changedIdList)) {
            return;
        }
        // 下发的预置数据中存在「停用」状态时，自动启用数据
        QFilter qFilter = new QFilter("id", "in", idList);
        // Only records not already enabled are loaded and saved again.
        qFilter.and("enable", "!=", "1");
        DynamicObject[] array = entityService.query("id,enable", qFilter.toArray());
        if (array == null || array.length <= 0) {
            return;
        }
        for (DynamicObject dy : array) {
            dy.set("enable", "1");
        }
        entityService.save(array);
    }

    /**
     * Parses the JSON run parameters into a RunParamBo and splits its field parameters by the
     * delete flag. Example: params a (kept) and b (deleted) give enableFieldList [person, boid, a]
     * and deleteFieldList [b].
     */
    private void initData() {
        String string = getRunParamStr();
        RunParamBo bo = SerializationUtils.fromJsonString(string, RunParamBo.class);
        List<FieldParam> fieldParamList = bo.getSourceData().getFieldParamList();

        // 待删除的字段列表
        deleteFieldList = Lists.newArrayListWithCapacity(fieldParamList.size());
        // 需要导入的字段列表
        enableFieldList = Lists.newArrayListWithCapacity(fieldParamList.size() + 2);
        enableFieldList.add(PERSON);
        enableFieldList.add(BO_ID);
        for (FieldParam fieldParam : fieldParamList) {
            String number = fieldParam.getNumber();
            if (fieldParam.isDelete()) {
                deleteFieldList.add(number);
            } else {
                enableFieldList.add(number);
            }
        }
    }

    /**
     * Fills the header of a new empty record from fixed values and the task context, then adds the
     * relation entries and tree rows; the entity display name comes from the modelEntityNumber run
     * parameter.
     */
    private DynamicObject buildDy() {
        DynamicObject configDy = entityService.generateEmptyDynamicObject();
        String metaEntityName = EntityMetadataCache.getDataEntityType(getRunParamStrByKey("modelEntityNumber"))
                .getDisplayName().getLocaleValue();
        // The main entity number gives the config number, e.g. X becomes X_imttpl, and is the
        // entity whose fields the first tree block lists.
        String fromMetaDataNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceEntityNumber");
        String queryNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceQueryNumber");

        // 组织字段，默认组织
        configDy.set("orgfield", MetaFieldTypeUtils.buildDy("bos_org", 100000L));
        // 分配策略
        configDy.set("allocationpolicy", "0");
        // 配置编码
        configDy.set("number", fromMetaDataNumber + "_imttpl");
        // 配置名称
        configDy.set("name", metaEntityName + "_import");
        // 模板类型：导入模板
        configDy.set("tmpltype", "IMPT");
        // 主实体类型
        configDy.set("entitytype", "MESS");
        // 主实体编码
        configDy.set("entity", MetaFieldTypeUtils.buildDy("hbp_entityobject", fromMetaDataNumber));
        // 查询实体编码
        configDy.set("queryentity", MetaFieldTypeUtils.buildDy("hbp_entityobject", queryNumber));
        // 导入模板生成方式 - 系统生成
        configDy.set("tplgenmode", "sysgen");
        // 导入方式 - 更新和新增
        configDy.set("importtype", "updateandnew");
        configDy.set("enabledowncond", "1");
        // 主实体唯一值
        configDy.set("mainentityuniqueval", UNIQUE_VAL);
        // 数据来源 - 普通导入
        configDy.set("source", "normal");
        // 模板范围
        configDy.set("tplscope", "standard");
        // 系统预置
        configDy.set("issyspreset", Boolean.TRUE);
        // 生成实体关系
        buildEntityRelationCol(configDy);
        // 生成树实体
        buildTreeEntryEntity(configDy);
        // 启用
        configDy.set("enable", "1");
        return configDy;
    }

    /**
     * Adds two relation rows with freshly generated ids, seq 1 and 2, both keyed on depemp.
     */
    private void buildEntityRelationCol(DynamicObject configDy) {
        long[] entityIds = ID.genLongIds(2);
        DynamicObjectCollection entityRelationCol = configDy.getDynamicObjectCollection("entityrelation");
        DynamicObject entityRelationDy = entityRelationCol.addNew();
        entityRelationDy.set("id", entityIds[0]);
        // hrpi_empposorgrel
        entityRelationDy.set("rentity", HRPI_EMPPOSORGREL);
        entityRelationDy.set("seq", 1);
        entityRelationDy.set("entityuniqueval", DEP_EMP);

        entityRelationDy = entityRelationCol.addNew();
        entityRelationDy.set("id", entityIds[1]);
        // hspm_ermanfile
        entityRelationDy.set("rentity", HSPM_ERMANFILE);
        entityRelationDy.set("seq", 2);
        entityRelationDy.set("entityuniqueval", DEP_EMP);
    }

    /**
     * Adds the main entity block first, so its rows take the lowest seq values, then the position
     * relation block and the personnel file block.
     */
    private void buildTreeEntryEntity(DynamicObject configDy) {
        DynamicObjectCollection col = configDy.getDynamicObjectCollection("tpltreeentryentity");
        String fromMetaDataNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceEntityNumber");
        // Main-entity fields are imported and checked, keep the field's own must-input flag, and
        // basedata fields are imported by number.
        buildTreeEntryEntity(col, fromMetaDataNumber, enableFieldList, (entityDy, field) -> {
            entityDy.set("isimport", Boolean.TRUE);
            entityDy.set("ischecked", Boolean.TRUE);
            entityDy.set("ismustinput", field.isMustInput());
            if (field instanceof BasedataField) {
                entityDy.set("imptattr", "number");
            }
        });
        buildTreeEntryEntity(col, HRPI_EMPPOSORGREL, posFieldList, this::setOtherTreeEntity);
        buildTreeEntryEntity(col, HSPM_ERMANFILE, eRmanFileFieldList, this::setOtherTreeEntity);
    }

    /**
     * Adds one block of rows to col: an entity row, a child node under it, an id field row under
     * that node, then one row per name in importFieldList that the entity has as an importable
     * field. Returns without adding anything when the entity has no importable fields.
     */
    private void buildTreeEntryEntity(DynamicObjectCollection col, String entityNumber,
            List<String> importFieldList, BiConsumer<DynamicObject, Field<?>> consumer) {
        List<Field<?>> fieldList = getImportEntityItems(entityNumber);
        if (fieldList == null || fieldList.size() == 0) {
            return;
        }
        // Three ids for the fixed rows plus one per importable field is enough, since each field
        // can yield at most one row.
        long[] entityIds = ID.genLongIds(fieldList.size() + 3);
        int index = 0;
        DynamicObject entityDy = col.addNew();
        long firstId = entityIds[index++];
        entityDy.set("id", firstId);
        entityDy.set("childentity", entityNumber);
        entityDy.set("fieldnumber", entityNumber);
        entityDy.set("isimport", Boolean.TRUE);
        entityDy.set("isfield", Boolean.FALSE);
        entityDy.set("ischecked", Boolean.TRUE);
        // treeSeq is read and advanced for every row, so rows are numbered in the order they are
        // added to col.
        entityDy.set("seq", treeSeq++);
        entityDy = col.addNew();
        long secondId = entityIds[index++];
        entityDy.set("id", secondId);
        // The second row hangs under the entity row; the id row and every field row hang under
        // this second row.
        entityDy.set("pid", firstId);
        entityDy.set("childentity", entityNumber);
        entityDy.set("isimport", Boolean.TRUE);
        entityDy.set("isfield", Boolean.FALSE);
        entityDy.set("ischecked", Boolean.TRUE);
        entityDy.set("seq", treeSeq++);
        entityDy = col.addNew();
        entityDy.set("id", entityIds[index++]);
        entityDy.set("pid", secondId);
        entityDy.set("childentity", entityNumber);
        entityDy.set("fieldnumber", "id");
        entityDy.set("isfield", Boolean.TRUE);
        entityDy.set("seq", treeSeq++);
        // Keys fields by their metadata key so each name in importFieldList is found by lookup.
        Map<String, Field<?>> fieldMap = fieldList.stream().collect(Collectors.toMap(AbstractElement::getKey,
                field -> field));
        for (String fieldKey : importFieldList) {
            // remove, rather than get, means a name listed twice yields only one row; names the
            // entity lacks or cannot import are skipped.
            Field<?> field = fieldMap.remove(fieldKey);
            if (field == null) {
                continue;
            }
            entityDy = col.addNew();
            entityDy.set("id", entityIds[index++]);
            entityDy.set("pid", secondId);
            entityDy.set("childentity", entityNumber);
            entityDy.set("fieldnumber", field.getKey());
            entityDy.set("isfield", Boolean.TRUE);
            entityDy.set("fieldname", field.getName());
            entityDy.set("seq", treeSeq++);
            // The consumer sets the import flags, which differ between the main entity and the two
            // related entities.
            consumer.accept(entityDy, field);
        }
    }

    /**
     * Rows of the two related entities are imported and checked and carry the localized "无需填写"
     * text as their import description. Basedata fields are imported by number for depemp and by
     * number_name for the rest.
     */
    private void setOtherTreeEntity(DynamicObject entityDy, Field<?> field) {
        entityDy.set("isimport", Boolean.TRUE);
        entityDy.set("ischecked", Boolean.TRUE);
        entityDy.set("fieldimportdesc", desc);
        if (field instanceof BasedataField) {
            if (DEP_EMP.equals(field.getKey())) {
                entityDy.set("imptattr", "number");
            } else {
                entityDy.set("imptattr", "number_name");
            }
        }
    }

    /**
     * Returns the entity's items that are importable, cast to Field, or null when the entity has
     * no items, which the caller treats as nothing to add.
     */
    private List<Field<?>> getImportEntityItems(String entityNumber) {
        List<EntityItem<?>> list = MetadataUtils.getEntityFieldItems(entityNumber);
        if (CollectionUtils.isNotEmpty(list)) {
            return list.stream()
                    .map(item -> (Field<?>) item)
                    .filter(item -> item.getFeatures().isImportable())
                    .collect(Collectors.toList());
        }
        return null;
    }

    /**
     * Loads the system-preset records whose query entity is among those of the new records; if two
     * share one, the later one in the array is kept.
     */
    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        QFilter qFilter = new QFilter("queryentity.id", "in", dyList.stream()
                .map(dy -> dy.getString("queryentity.id"))
                .collect(Collectors.toSet()));
        qFilter.and("issyspreset", "=", Boolean.TRUE);
        DynamicObject[] array = entityService.loadDynamicObjectArray(qFilter.toArray());
        return Arrays.stream(array).collect(Collectors.toMap(this::dyKey, dy -> dy, (k1, k2) -> k2));
    }

    @Override
    protected String dyKey(DynamicObject dy) {
        return dy.getString("queryentity.id");
    }

    /**
     * Merges only the main entity's field rows into the stored record; stored rows of other
     * entities and existing main-entity fields keep their values, apart from the seq shift and the
     * unchecking of dropped fields below.
     */
    @Override
    protected void fillUpdateData(DynamicObject dy, DynamicObject dbDy) {
        DynamicObjectCollection dbTreeCol = dbDy.getDynamicObjectCollection("tpltreeentryentity");
        String fromMetaDataNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceEntityNumber");
        // New field rows of the main entity; entity and node rows are left out by the isfield
        // check.
        List<DynamicObject> entityList = dy.getDynamicObjectCollection("tpltreeentryentity").stream()
                .filter(entityDy -> fromMetaDataNumber.equals(entityDy.getString("childentity"))
                        && entityDy.getBoolean("isfield"))
                .collect(Collectors.toList());
        Map<String, DynamicObject> dbEntryMap = dbTreeCol.stream()
                .filter(entityDy -> fromMetaDataNumber.equals(entityDy.getString("childentity"))
                        && entityDy.getBoolean("isfield"))
                .collect(Collectors.toMap(entityDy -> entityDy.getString("fieldnumber"), entityDy -> entityDy));
        // New rows go after the highest seq among the stored main-entity rows, or start at 1 when
        // there are none.
        Optional<DynamicObject> maxSeqOp = dbTreeCol.stream()
                .filter(entityDy -> fromMetaDataNumber.equals(entityDy.getString("childentity")))
                .max(Comparator.comparingInt(entityDy -> entityDy.getInt("seq")));
        int seq = 0;
        if (maxSeqOp.isPresent()) {
            seq = maxSeqOp.get().getInt("seq");
        }
        ++seq;
        int addIndex = 0;
        for (DynamicObject entryDy : entityList) {
            String fieldNumber = entryDy.getString("fieldnumber");
            DynamicObject dbEntryDy = dbEntryMap.get(fieldNumber);
            if (dbEntryDy == null) {
                // A new field row takes the parent of the stored id row, which is the stored node
                // row, so it joins the existing tree; with no stored id row it keeps its own pid.
                DynamicObject dbIdDy = dbEntryMap.get("id");
                if (dbIdDy != null) {
                    entryDy.set("pid", dbIdDy.get("pid"));
                }
                // Example: stored main-entity rows up to seq 10 and two new fields give seq 11 and
                // 12.
                entryDy.set("seq", seq++);
                addIndex++;
                dbTreeCol.add(entryDy);
            }
        }
        // Runs before the early return, so dropped fields are unchecked even when no field is
        // added.
        setDeleteFiledValue(dbEntryMap);
        if (addIndex == 0) {
            return;
        }
        int finalAddIndex = addIndex;
        // Every row of the other entities moves down by the number of added rows; with two added
        // fields a row at seq 11 becomes 13, keeping seq values distinct.
        dbTreeCol.stream().filter(entityDy -> !fromMetaDataNumber.equals(entityDy.getString("childentity")))
                .forEach(entryDy -> entryDy.set("seq", entryDy.getInt("seq") + finalAddIndex));
    }

    /**
     * Marks each stored row whose field number is in deleteFieldList as not imported and not
     * checked; names with no stored row are ignored.
     */
    private void setDeleteFiledValue(Map<String, DynamicObject> dbEntryMap) {
        if (CollectionUtils.isEmpty(deleteFieldList)) {
            return;
        }
        for (String deleteField : deleteFieldList) {
            DynamicObject dbEntryDy = dbEntryMap.get(deleteField);
            if (dbEntryDy == null) {
                continue;
            }
            dbEntryDy.set("isimport", Boolean.FALSE);
            dbEntryDy.set("ischecked", Boolean.FALSE);
        }
    }
}
