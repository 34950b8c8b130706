/*
 * Builds and maintains shared task pools: it reads pool records, builds query-generation
 * parameters for the process and finish sides, mirrors a pool into a task_querylistpool record,
 * and adds permission relation rows for a pool. Both buildGenParam methods follow the same
 * pipeline. Each builds the main entity from runtime metadata, then a list descriptor, then a
 * single sub query entity taken from the pool's sourcebill and joined on billlongid. They then
 * filter fields from a suffix-named entry collection and take operations and permission items from
 * the first entity of a design metadata. syncCustomTaskPool decides between update and insert by
 * looking up the pool's own id. generatepermRel saves every matching hrcs_permrelat record in one
 * batch and throws if that save fails.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.business.domain.extcase.entity.SharedTaskPoolEntityService;
import kd.hdtc.hrbm.common.constant.SharedTaskPoolConstants;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.pojo.query.RelationCondition;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description ： 共享任务池领域服务
 */
public class SharedTaskPoolDomainServiceImpl implements SharedTaskPoolDomainService {

    /**
     * Written to only when a save operation fails, just before returning false or throwing.
     */
    private static final Log LOG = LogFactory.getLog(SharedTaskPoolDomainServiceImpl.class);

    /**
     * Passed as the unit of both generated query parameters.
     */
    private static final String MENU_ID = "413WWOJAHM45";
    /**
     * Key read from the first entity map produced by DesignMetadataParser; its value goes
     * unchanged into setEntityOperationList.
     */
    private static final String OPERATIONS = "Operations";
    /**
     * Key read from the same first entity map; its value goes unchanged into
     * setPermissionItemsList.
     */
    private static final String PERMISSION_ITEMS = "PermissionItems";


    /**
     * Used in two places: as the mainpermitem filter in generatepermRel and as the value written
     * to permitemid and permitem of each new entry row.
     */
    private static final String QUERY_PERM_CODE = "QXX0001";


    /**
     * Reads and deletes the shared task pool records themselves.
     */
    SharedTaskPoolEntityService sharedTaskPoolEntityService =
        ServiceFactory.getService(SharedTaskPoolEntityService.class);


    IMetadataEntityService metadataEntityService = (IMetadataEntityService) kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IMetadataEntityService.class);


    /**
     * Target entity that syncCustomTaskPool mirrors a shared task pool into.
     */
    private final IBaseEntityService queryTaskPoolEntityService =
        CommonEntityServiceFactory.getEntityService("task_querylistpool");


    /**
     * Form metadata looked up by number in syncCustomTaskPool to resolve the list and bill
     * references.
     */
    private final IBaseEntityService bosFormMetaEntityService =
        CommonEntityServiceFactory.getEntityService("bos_formmeta");

    /**
     * Supplies the entitytypeid value of each permission entry row, looked up by query
     * configuration number.
     */
    private final IBaseEntityService bosEntityObjectEntityService =
        CommonEntityServiceFactory.getEntityService("bos_entityobject");

    /**
     * Permission relation records that generatepermRel extends and saves.
     */
    private final IBaseEntityService permrelatEntityService =
        CommonEntityServiceFactory.getEntityService("hrcs_permrelat");

    /**
     * Application records; generatepermRel loads one of them by the bizapp id from runtime form
     * metadata.
     */
    private final IBaseEntityService appEntityService =
        CommonEntityServiceFactory.getEntityService("bos_devportal_bizapp");



    /**
     * Columns loaded by queryTaskPoolById; entry collections such as processentryentity and
     * finishentryentity are not among them.
     */
    private static final String SELECT_FIELD = "id,name,number,enable,sourcebill,description,processquerylistname,processquerylist,finishquerylistname,finishquerylist,isv";

    /**
     * 根据任务池ID查询出任务池
     *
     * @param pkId 任务池ID
     * @return DynamicObject
     */
    @Override
    public DynamicObject queryTaskPoolById(Object pkId) {
        // Loads one record by primary key with only the SELECT_FIELD columns filled.
        return sharedTaskPoolEntityService.queryOne(SELECT_FIELD, pkId);
    }

    /**
     * 查出所有的查询库编号
     *
     * @return 编号列表
     */
    @Override
    public List<String> getAllShareTaskNumbers() {
        // A null filter loads every pool, but only the four number columns.
        DynamicObject[] result = sharedTaskPoolEntityService.query("processqueryconf,finishqueryconf,processquerylist,finishquerylist", null);
        if (ObjectUtils.isEmpty(result)) {
            return new ArrayList<>();
        }
        // Four numbers are collected per pool, so the list never needs to grow.
        List<String> numberList = Lists.newArrayListWithCapacity(result.length * 4);
        Arrays.stream(result).forEach(task -> {
            numberList.add(task.getString("processqueryconf"));
            numberList.add(task.getString("processquerylist"));
            numberList.add(task.getString("finishqueryconf"));
            numberList.add(task.getString("finishquerylist"));
        });
        // Removes every empty-string entry, while duplicates stay; for example, two pools where
        // one has a blank finishqueryconf give seven numbers.
        numberList.removeAll(Collections.singleton(""));
        return numberList;
    }

    /**
     * 把json字符串转map
     *
     * @param fieldStr json字符串
     * @return map
     */
    @Override
    public Map<String, String> jsonStr2Map(String fieldStr) {
        // json串 转Map
        if (HRStringUtils.isEmpty(fieldStr)) {
            // Null or empty input gives a new, mutable empty map instead of a parse call.
            return new HashMap<>();
        }
        // LinkedHashMap keeps the key order of the JSON text, so '{"a":"x","b":"y"}' iterates a
        // then b.
        Map<String, String> taskSupportFieldMap = JSONObject.parseObject(fieldStr, new TypeReference<LinkedHashMap<String, String>>() {
        });
        return taskSupportFieldMap;
    }

    /**
     * Builds finish-side parameters, with task_taskhistory as the main entity, fields from
     * finishentryentity under the suffix "finish", and operations taken from the design metadata
     * hstc_sscbasedatafinish.
     */
    @Override
    public QueryGenParam buildGenParamForFinish(DynamicObject taskPool) {
        DynamicObjectCollection finishEntryEntity = taskPool.getDynamicObjectCollection("finishentryentity");
        QueryGenParam queryGenParam = new QueryGenParam();
        // The app id is resolved from the app number hstc on every call.
        String appId = BizAppServiceHelp.getAppIdByAppNumber("hstc");
        queryGenParam.setAppId(appId);
        queryGenParam.setNumber(taskPool.getString("finishqueryconf"));
        queryGenParam.setName(taskPool.getLocaleString("finishqueryconfname").getLocaleValue());
        queryGenParam.setMainEntity(buildMainEntity("task_taskhistory"));
        queryGenParam.setQueryList(buildQueryListForFinish(taskPool));
        queryGenParam.setUnit(MENU_ID);
        // Must come before buildQueryFieldList, which reads back getSubQueryEntityList().get(0) as
        // well as the main entity set above.
        queryGenParam.setSubQueryEntityList(buildSubQueryEntityList(taskPool));
        queryGenParam.setQueryFieldList(buildQueryFieldList(queryGenParam, finishEntryEntity, "finish"));
        // Only element 0 of the parsed entity list is used; an empty list would make get(0) throw.
        List<Map<String, Object>> editParamList = buildOps(metadataEntityService.getDesignMetadata("hstc_sscbasedatafinish"));
        queryGenParam.setEntityOperationList(editParamList.get(0).get(OPERATIONS));
        queryGenParam.setPermissionItemsList(editParamList.get(0).get(PERMISSION_ITEMS));
        return queryGenParam;
    }


    /**
     * Same pipeline as the finish side, but with task_task, processentryentity, the suffix
     * "process" and hstc_sscbasedataprocess.
     */
    @Override
    public QueryGenParam buildGenParamForProcess(DynamicObject taskPool) {
        DynamicObjectCollection processEntryEntity = taskPool.getDynamicObjectCollection("processentryentity");
        QueryGenParam queryGenParam = new QueryGenParam();
        String appId = BizAppServiceHelp.getAppIdByAppNumber("hstc");
        queryGenParam.setAppId(appId);
        queryGenParam.setNumber(taskPool.getString("processqueryconf"));
        queryGenParam.setName(taskPool.getLocaleString("processqueryconfname").getLocaleValue());
        queryGenParam.setMainEntity(buildMainEntity("task_task"));
        queryGenParam.setQueryList(buildQueryListForProcess(taskPool));
        queryGenParam.setUnit(MENU_ID);
        queryGenParam.setSubQueryEntityList(buildSubQueryEntityList(taskPool));
        queryGenParam.setQueryFieldList(buildQueryFieldList(queryGenParam, processEntryEntity, "process"));
        List<Map<String, Object>> editParamList = buildOps(metadataEntityService.getDesignMetadata("hstc_sscbasedataprocess"));
        queryGenParam.setEntityOperationList(editParamList.get(0).get(OPERATIONS));
        queryGenParam.setPermissionItemsList(editParamList.get(0).get(PERMISSION_ITEMS));
        return queryGenParam;
    }

    /**
     * Returns true only when the save succeeds; the mirror record reuses the pool's id as its own
     * primary key.
     */
    @Override
    public boolean syncCustomTaskPool(DynamicObject taskPool) {
        long pkId = taskPool.getLong("id");
        // A lookup by the same id decides between the update branch and the insert branch.
        DynamicObject hrTaskPool = queryTaskPoolEntityService.queryOne("id,name", pkId);

        if (!ObjectUtils.isEmpty(hrTaskPool)) {
            // 做更新操作
            hrTaskPool.set("name", taskPool.getLocaleString("name"));
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "task_querylistpool",
                    new DynamicObject[]{hrTaskPool}, OperateOption.create());

            if (!operationResult.isSuccess()) {
                LOG.info("syncCustomTaskPool update,error info:{}", operationResult.getMessage());
                return false;
            }
            return true;
        }

        // The new record takes over the pool id, so the next sync finds it and takes the update
        // branch.
        final DynamicObject newTaskPool = queryTaskPoolEntityService.generateEmptyDynamicObject();
        newTaskPool.set("id", pkId);
        newTaskPool.set("number", taskPool.getString("number"));
        newTaskPool.set("name", taskPool.getLocaleString("name"));
        newTaskPool.set("status", taskPool.getString("status"));
        newTaskPool.set("enable", taskPool.getString("enable"));
        // 只同步在查询方案以及查询方案关联的列表方案中数据，其他不同步
        final String processQueryListNumber = taskPool.getString("processquerylist");
        final String finishQueryListNumber = taskPool.getString("finishquerylist");
        final DynamicObject sourceBill = taskPool.getDynamicObject("sourcebill");
        // Without a source bill the method returns false before anything is saved.
        if (ObjectUtils.isEmpty(sourceBill)) {
            LOG.info("syncCustomTaskPool,the sourceBill is empty");
            return false;
        }

        // Guava's ImmutableList.of rejects null elements, so a null list number ends here in a
        // NullPointerException instead of a false result.
        final List<String> queryNumberList = ImmutableList.of(
                processQueryListNumber, finishQueryListNumber, sourceBill.getString("id"));

        // One query resolves all three numbers at once; numbers with no matching form simply leave
        // their field unset.
        DynamicObject[] querListArr = bosFormMetaEntityService
                .query("id,number", new QFilter("number", "in", queryNumberList).toArray());


        // A row whose number equals the process list goes to querylist, one that equals the finish
        // list goes to querylisth, and any other row is taken as the bill. If both list numbers
        // are equal, only querylist is set.
        Arrays.stream(querListArr).forEach(query -> {
            String number = query.getString("number");
            if (HRStringUtils.equals(processQueryListNumber, number)) {
                newTaskPool.set("querylist", query);
            } else if (HRStringUtils.equals(finishQueryListNumber, number)) {
                newTaskPool.set("querylisth", query);
            } else {
                // 对应源单
                newTaskPool.set("bill", query);
            }
        });
        // Saved with default options; on failure the message is logged and false is returned.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "task_querylistpool",
                new DynamicObject[]{newTaskPool}, OperateOption.create());

        if (!operationResult.isSuccess()) {
            LOG.info("syncCustomTaskPool save,error info:{}", operationResult.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void deleteTaskPoolById(Object id) {
        // Delegates deletion by primary key to the pool entity service.
        sharedTaskPoolEntityService.delete(id);
    }

    /**
     * 批量数据查询
     *
     * @param idSet id集合
     * @return 查询结果
     */
    @Override
    public List<DynamicObject> getTaskPoolByIds(Set<Long> idSet) {
        // Loads only id and enable for the given ids; an empty result becomes a new empty list.
        DynamicObject[] result = sharedTaskPoolEntityService.query("id,enable", new QFilter("id", "in", idSet).toArray());
        if (ObjectUtils.isEmpty(result)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(result);
    }

    /**
     * Appends one entry row to each matching permission relation, then saves all of them in a
     * single operation and throws HDTCBizException with the operation message on failure.
     */
    @Override
    public void generatepermRel(DynamicObject taskPool) {
        // Together with the next filter, this selects relations whose entity type is in
        // ENTITY_TAG_LIST and whose main permission item is QUERY_PERM_CODE.
        QFilter entityQFilter = new QFilter("entitytype", "in", SharedTaskPoolConstants.ENTITY_TAG_LIST);
        QFilter permQFilter = new QFilter("mainpermitem", "=", QUERY_PERM_CODE);

        // <实体ID,查询方案>
        Map<String, String> mainEntiyMappingMap = Maps.newHashMapWithExpectedSize(16);
        mainEntiyMappingMap.put("task_task", taskPool.getString("processqueryconf"));
        mainEntiyMappingMap.put("task_taskhistory", taskPool.getString("finishqueryconf"));

        DynamicObject[] permArr = permrelatEntityService.query("id,entitytype,mainpermitem,entryentity",
                entityQFilter.and(permQFilter).toArray());

        // With no matching relation, nothing is saved.
        if (ObjectUtils.isEmpty(permArr)) {
            return;
        }

        Arrays.stream(permArr).forEach(perm ->  {
            // 插入子表数据
            DynamicObject entityTypeDyn = perm.getDynamicObject("entitytype");
            // Records without an entity type get no new row, but they remain in the array saved
            // below.
            if (ObjectUtils.isEmpty(entityTypeDyn)) {
                return;
            }
            DynamicObjectCollection entryEntity = perm.getDynamicObjectCollection("entryentity");
            String entityType = entityTypeDyn.getString("id");
            // 对应插入子表
            String queryListStr = mainEntiyMappingMap.get(entityType);
            // The form id of the query configuration is needed to read its runtime metadata, which
            // carries the bizapp id.
            String queryListId = MetadataDao.getIdByNumber(queryListStr, MetaCategory.Form);
            // addNew appends without checking existing rows, so each call adds another row to
            // every matching relation.
            DynamicObject newRow = entryEntity.addNew();
            // 事项id插入
            newRow.set("entitytypeid", bosEntityObjectEntityService.queryOne("id", queryListStr));
            // 应用id 拿真实的业务id
            // 取列表方案所属的应用id
            newRow.set("app", appEntityService.queryOne("id", MetadataDao.readRuntimeMeta(queryListId, MetaCategory.Form).getBizappId()));
            newRow.set("permitemid", QUERY_PERM_CODE);
            newRow.set("permitem", QUERY_PERM_CODE);
        });
        // The whole array is saved, including relations skipped above.
        OperationResult operationResult  = OperationServiceHelper.executeOperate("save", "hrcs_permrelat",
                permArr, OperateOption.create());
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        // Both the validation result and the operation result must succeed; otherwise the error is
        // logged and thrown.
        if (!validateResult.isSuccess() || !operationResult.isSuccess()) {
            LOG.info("generatepermRel save,error info:{}", operationResult.getMessage());
            throw new HDTCBizException(operationResult.getMessage());
        }
    }

    /**
     * Keeps only rows whose suffixed entity number equals the main or the sub entity number, in
     * entry order. For example, suffix "finish" reads the column entitynumberfinish, and rows
     * naming any other entity are dropped.
     */
    private List<QueryField> buildQueryFieldList(QueryGenParam queryGenParam,
                                                 DynamicObjectCollection entryEntity,
                                                 String fieldSuffix) {
        List<QueryField> fieldList = Lists.newArrayList();
        QueryEntity mainEntity = queryGenParam.getMainEntity();
        String mainEntityNumber = mainEntity.getNumber();
        // Only the first sub entity is considered; buildSubQueryEntityList always returns exactly
        // one.
        QueryEntity sonEntity = queryGenParam.getSubQueryEntityList().get(0);
        String sonEntityNumber = sonEntity.getNumber();

        entryEntity.forEach(row -> {
            String entityNumber = row.getString("entitynumber" + fieldSuffix);
            if (HRStringUtils.equals(entityNumber, mainEntityNumber)) {
                fieldList.add(structQueryField(row, mainEntity, fieldSuffix));
            } else if (HRStringUtils.equals(entityNumber, sonEntityNumber)) {
                fieldList.add(structQueryField(row, sonEntity, fieldSuffix));
            }
        });

        return fieldList;
    }

    /**
     * 组装查询字段对象
     *
     * @param  row           明细行对象
     * @param  queryEntity   所属的查询实体
     * @param  fieldSuffix   字段后缀
     * @return QueryField对象
     */
    private QueryField structQueryField(DynamicObject row, QueryEntity queryEntity, String fieldSuffix) {
        // Every column name is formed by appending the suffix, such as fieldnumberprocess or
        // hideprocess.
        String fieldNumber = row.getString("fieldnumber" + fieldSuffix);
        String fieldName = row.getString("fieldname" + fieldSuffix);
        String sharedTaskListName = row.getString("sharedtasklistname" + fieldSuffix);
        boolean filter = row.getBoolean("filter" + fieldSuffix);
        boolean hide = row.getBoolean("hide" + fieldSuffix);

        QueryField queryField = new QueryField();
        // 共享任务池列表名称不为空时使用，否则为字段名称
        queryField.setFieldName(HRStringUtils.isEmpty(sharedTaskListName) ? fieldName : sharedTaskListName);
        // Strips everything up to the first dot, so "task_task.subject" becomes "subject"; without
        // a dot, indexOf gives -1, plus one gives 0, and the whole string is kept.
        queryField.setFieldNumber(fieldNumber.substring(fieldNumber.indexOf(".") + 1));
        queryField.setNormalQueryFilter(filter);
        queryField.setVisible(!hide);
        // Table-header filtering and schema filtering are switched on for every field.
        queryField.setTableHeaderFilter(true);
        queryField.setSchemaFilter(true);
        // 当前处理的是待办部分还是以办理部分
        if (HRStringUtils.equals(fieldSuffix, "process")) {
            if (HRStringUtils.equals(fieldNumber, "task_task.subject")) {
                queryField.setFastFilter(true);
                queryField.setHyperLink(true);
            }
        } else {
            if (HRStringUtils.equals(fieldNumber, "task_taskhistory.subject")) {
                queryField.setFastFilter(true);
                queryField.setHyperLink(true);
            }
        }
        queryField.setQueryEntity(queryEntity);
        return queryField;
    }

    /**
     * Parses the design metadata into per-entity maps; both callers read only the first map.
     */
    private List<Map<String, Object>> buildOps(Map<String, Object> sourceMetaData) {
        DesignMetadataParser sourceDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
        List<Map<String, Object>> editParamList = sourceDesignMetadataParser.getEntityMetadata();
        return editParamList;
    }

    /**
     * The bill number serves as both number and alias, so buildQueryFieldList matches entry rows
     * against the bill number.
     */
    private List<QueryEntity> buildSubQueryEntityList(DynamicObject taskPool) {
        DynamicObject sourceBill = taskPool.getDynamicObject("sourcebill");

        QueryEntity queryEntity = new QueryEntity();
        queryEntity.setNumber(sourceBill.getString("number"));
        queryEntity.setName(sourceBill.getLocaleString("name").getLocaleValue());
        queryEntity.setAlias(sourceBill.getString("number"));
        queryEntity.setRelationConditionList(buildConditionList(sourceBill));

        return Lists.newArrayList(queryEntity);
    }

    /**
     * Joins the main entity's billlongid to the sub entity's id. For a bill numbered "abc" and
     * named "Bill", the sub property is "abc.id" and its display name is "Bill.Fid(abc.id)".
     */
    private List<RelationCondition> buildConditionList(DynamicObject sourceBill) {
        RelationCondition relationCondition = new RelationCondition();
        relationCondition.setMainEntityProp("billlongid");
        relationCondition.setMainEntityPropName(SharedTaskPoolEnum.BILL_ID.get());
        String sonBillNumber = new StringBuilder(sourceBill.getString("number")).append(".").append("id").toString();
        relationCondition.setSubEntityProp(sonBillNumber);
        String sonBillName =
                new StringBuilder(sourceBill.getLocaleString("name").getLocaleValue()).append(".").append("Fid").append('(').append(sonBillNumber).append(')')
                        .toString();
        relationCondition.setSubEntityPropName(sonBillName);

        return Lists.newArrayList(relationCondition);
    }

    /**
     * Process-side list descriptor with sequence generation on, named from the pool and linked to
     * the list hstc_sscbdprocess_ql.
     */
    private QueryList buildQueryListForProcess(DynamicObject taskPool) {
        QueryList queryList = new QueryList();
        queryList.setGenerateSeq(true);
        queryList.setListName(taskPool.getLocaleString("processquerylistname").getLocaleValue());
        queryList.setListNumber(taskPool.getString("processquerylist"));
        queryList.setRelQueryListNumber("hstc_sscbdprocess_ql");
        return queryList;
    }

    /**
     * Finish-side counterpart, linked to the list hstc_sscbdfinish_ql.
     */
    private QueryList buildQueryListForFinish(DynamicObject taskPool) {
        QueryList queryList = new QueryList();
        queryList.setGenerateSeq(true);
        queryList.setListName(taskPool.getLocaleString("finishquerylistname").getLocaleValue());
        queryList.setListNumber(taskPool.getString("finishquerylist"));
        queryList.setRelQueryListNumber("hstc_sscbdfinish_ql");
        return queryList;
    }

    /**
     * Number and alias both take the runtime entity type name, and the display name is localized.
     */
    private QueryEntity buildMainEntity(String mainEntityNumber) {
        QueryEntity queryEntity = new QueryEntity();
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(mainEntityNumber);
        queryEntity.setNumber(mainEntityType.getName());
        queryEntity.setName(mainEntityType.getDisplayName().getLocaleValue());
        queryEntity.setAlias(mainEntityType.getName());

        return queryEntity;
    }

}
