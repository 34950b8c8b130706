/*
 * Generates a platform multi-table query scheme and its list for a mass-maintenance form, then
 * records the result. doOperate first calls initData, which derives the query and list numbers
 * from the modelEntityNumber run parameter and loads the form's entity-object row. buildGenParam
 * then reads that state to fill a QueryGenParam with the main entity, four related person entities
 * joined through relation conditions, list settings, the form's operations, and fields taken from
 * a template list plus the form's own fields. After generation, the query row gets import switched
 * on, and both numbers go into the task context for later steps.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.MetadataDataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.tools.INumberGenerateDomainService;
import kd.hdtc.hrbm.business.domain.task.tools.impl.MassMaintenanceNumberGenerateDomainServiceImpl;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.pojo.query.RelationCondition;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 创建多表关联查询方案
 */
public class PersonMassMaintQueryServiceImpl extends AbstractOperateService {

    /** 查询方案需要的插件信息 */
    private static final String HSPM_INFO_CLASSIFY_QUERY_LIST_PLUGINS =
        "kd.hr.hbp.formplugin.web.newhismodel.HisCommonListPlugin;kd.sdk.hr.hspm.formplugin.infoclassify.ext.InfoClassifyExtListPlugin;kd.hr.hbp.formplugin.web.template.HRHiesButtonSwitchPlugin";
    /** 业务单元 */
    private static final String HSPM_INFO_CLASSIFY_QUERY_LIST_BIZ_UNIT_ID = "3AFH/LKOBE6L";
    /** 模板列表单号 */
    private static final String HSPM_INFO_CLASSIFY_COPY_LIST_NUMBER = "hspm_massmglist_ext";

    /**
     * 关联人员信息的实体列表
     */
    private final List<String> relEntityList = Arrays.asList("hrpi_empentrel", "hrpi_empposorgrel", "hspm_ermanfile",
        "hrpi_person");
    /**
     * 表关联关系列表获取的方法调用
     */
    private final List<Supplier<List<RelationCondition>>> supplierList =
        Arrays.asList(this::buildEmpConditionList, this::buildEmpPosConditionList, this::buildErmFileConditionList,
            this::buildPersonConditionList);

    private final IDynamicQueryApplicationService dynamicQueryApplicationService =
        ServiceFactory.getService(IDynamicQueryApplicationService.class);

    private final IMetadataEntityService metadataEntityService =
        ServiceFactory.getService(IMetadataEntityService.class);

    /**
     * Reads and saves rows of bos_entityobject: the form's row in initData, and the generated
     * query's row when import is switched on.
     */
    private final IBaseEntityService entityService =
        CommonEntityServiceFactory.getEntityService("bos_entityobject");

    /**
     * Row of the form being maintained, with only id, name and number loaded. It is set by
     * initData and read for the query name, main entity and list name, so it must be loaded before
     * buildGenParam.
     */
    private DynamicObject sourceData;

    /**
     * Numbers produced by the number generator under the keys query and list; both stay null until
     * initData runs.
     */
    private String queryNumber;
    private String listNumber;


    /**
     * Must run before buildGenParam. The generated numbers are looked up by the model entity
     * number, and if the generator returns no entry for it, currentNumberMap is null and the get
     * calls throw. The form row is found by a separate context value, massMaintenanceEntityNumber.
     */
    private void initData() {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");

        INumberGenerateDomainService numberGenerateDomainService = new MassMaintenanceNumberGenerateDomainServiceImpl();
        Map<String, Map<String, String>> numberMap =
            numberGenerateDomainService.generateMulBySourceNumber(ImmutableSet.of(modelEntityNumber));
        Map<String, String> currentNumberMap = numberMap.get(modelEntityNumber);
        this.queryNumber = currentNumberMap.get("query");
        this.listNumber = currentNumberMap.get("list");

        // 取实体编码
        String formNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceEntityNumber");
        this.sourceData = this.entityService.queryOne(String.join(",", "id", "name",
            "number"), new QFilter("number", "=", formNumber).toArray());
        // Stops the task before any query is generated when no entity object has that number.
        if (this.sourceData == null) {
            throw new HDTCBizException("this number con not find object");
        }
    }

    @Override
    protected void doOperate() {
        // 查询需要的基础数据
        initData();

        // 使用编辑页面生成的信息与页面映射生成查询方案
        QueryGenParam param = buildGenParam();
        // The query id and list id returned here are what gets recorded below, each paired with
        // its number from initData.
        QueryGenResult result = dynamicQueryApplicationService.generatePlatformQuery(param);

        // 保存结果信息
        DataResultBo resultBo = getOperateResultBo().getDataResultBo();
        // 启用查询方案的导入
        DynamicObject queryDy = entityService.queryOne("id,enableimport",
            new QFilter("id", "=", queryNumber).toArray());
        // The row is looked up with its id equal to queryNumber. When no such row exists, the
        // import flag is not set and the task still goes on.
        if (queryDy != null) {
            // The value 1 turns on enableimport, and the save writes it back immediately.
            queryDy.set("enableimport", "1");
            entityService.save(queryDy);
        }
        // 保存查询方案的信息
        resultBo.addMetadataDataResultBoList(new MetadataDataResultBo(result.getQueryId(), queryNumber));
        resultBo.addMetadataDataResultBoList(new MetadataDataResultBo(result.getQueryListId(), listNumber));
        // Publishes the two numbers under massMaintenanceQueryNumber and
        // massMaintenanceListNumber, which PersonMassMaintRegOperateServiceImpl reads into its
        // querykey and listkey fields.
        TaskRunContext.get().addContextValue(getEntityMap(queryNumber, listNumber));
    }

    /**
     * The keys are fixed strings, and they must match what later steps read from the task context.
     */
    private Map<String, Object> getEntityMap(String queryNumber, String listNumber) {
        Map<String, Object> entityMap = Maps.newHashMapWithExpectedSize(3);
        entityMap.put("massMaintenanceQueryNumber", queryNumber);
        entityMap.put("massMaintenanceListNumber", listNumber);
        return entityMap;
    }

    /**
     * Order matters at one point: the sub query entities must be set before buildQueryFieldList,
     * because it looks them up by position through getSubQueryEntityList. The app id comes from
     * the hspm app number. Operations and permission items are copied from the form's own design
     * metadata.
     */
    private QueryGenParam buildGenParam() {
        // 取实体编码
        String formNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceEntityNumber");

        QueryGenParam queryGenParam = new QueryGenParam();
        String appId = BizAppServiceHelp.getAppIdByAppNumber("hspm");
        queryGenParam.setAppId(appId);
        // 查询方案编码
        queryGenParam.setNumber(this.queryNumber);
        // 查询方案名称
        queryGenParam.setName(buildQueryName());
        // 主实体
        queryGenParam.setMainEntity(buildMainEntity());
        // 查询方案的列表配置
        queryGenParam.setQueryList(buildQueryList());
        // 业务单元
        queryGenParam.setUnit(HSPM_INFO_CLASSIFY_QUERY_LIST_BIZ_UNIT_ID);
        // 子实体和表关联
        queryGenParam.setSubQueryEntityList(buildSubQueryEntityList());
        // 查询字段
        queryGenParam.setQueryFieldList(buildQueryFieldList(queryGenParam));
        // 操作列表
        buildOps(queryGenParam, this.metadataEntityService.getDesignMetadata(formNumber));
        return queryGenParam;
    }

    /**
     * Fills the localized %s查询 pattern with the form's name from sourceData.
     */
    private String buildQueryName() {
        return ResManager.loadKDString("%s查询", "PersonMassMaintenanceQueryHandler_0", "hdtc-hrbm-business",
            sourceData.getString("name"));
    }

    /**
     * Uses only the first entity node of the form's design metadata and passes its Operations and
     * PermissionItems values through unchanged. An empty node list would throw
     * IndexOutOfBoundsException.
     */
    private void buildOps(QueryGenParam queryGenParam, Map<String, Object> sourceMetaData) {
        DesignMetadataParser sourceDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
        List<Map<String, Object>> editParamList = sourceDesignMetadataParser.getEntityMetadata();
        queryGenParam.setEntityOperationList(editParamList.get(0).get("Operations"));
        queryGenParam.setPermissionItemsList(editParamList.get(0).get("PermissionItems"));
    }

    /**
     * The list reuses the form's name and the generated list number, and points at the template
     * list HSPM_INFO_CLASSIFY_COPY_LIST_NUMBER. Its three plugin class names come from splitting
     * the constant on semicolons.
     */
    private QueryList buildQueryList() {
        QueryList queryList = new QueryList();
        queryList.setListName(this.sourceData.getString("name"));
        queryList.setListNumber(this.listNumber);
        queryList.setRelQueryListNumber(HSPM_INFO_CLASSIFY_COPY_LIST_NUMBER);
        queryList.cancelClearFilter();
        queryList.setPluginList(Arrays.asList(HSPM_INFO_CLASSIFY_QUERY_LIST_PLUGINS.split(";")));
        return queryList;
    }

    /**
     * Number and alias are both the form number. setQueryEntityByNumber binds every field without
     * a related-entity prefix to this entity.
     */
    private QueryEntity buildMainEntity() {
        QueryEntity queryEntity = new QueryEntity();
        queryEntity.setNumber(this.sourceData.getString("number"));
        queryEntity.setName(this.sourceData.getString("name"));
        queryEntity.setAlias(this.sourceData.getString("number"));
        return queryEntity;
    }

    /**
     * relEntityList and supplierList are matched by position: hrpi_empentrel gets
     * buildEmpConditionList, hrpi_empposorgrel gets buildEmpPosConditionList, hspm_ermanfile gets
     * buildErmFileConditionList and hrpi_person gets buildPersonConditionList. Reordering one list
     * without the other would join entities on the wrong fields. The returned list keeps the same
     * order, which setQueryEntityByNumber relies on when it indexes into it.
     */
    private List<QueryEntity> buildSubQueryEntityList() {
        List<QueryEntity> list = Lists.newArrayListWithCapacity(this.relEntityList.size());
        int index = 0;
        for (String relEntity : this.relEntityList) {
            QueryEntity entity = buildQueryEntity(relEntity);
            entity.setRelationConditionList(this.supplierList.get(index).get());
            list.add(entity);
            index++;
        }
        return list;
    }

    /**
     * Splits a template field id into entity and field. For each related entity in order, it
     * removes every occurrence of that entity's number followed by a dot, and a change in length
     * means the id named that entity. For example, hrpi_person.name becomes field name on the sub
     * entity at index 3. The first match wins. An id with no such text, such as number, stays
     * whole and is bound to the main entity.
     */
    private void setQueryEntityByNumber(QueryField queryField, QueryGenParam queryGenParam, String number) {
        int index = 0;
        for (String relEntity : this.relEntityList) {
            String subNumber = number.replace(relEntity + ".", "");
            if (subNumber.length() != number.length()) {
                queryField.setFieldNumber(subNumber);
                queryField.setQueryEntity(queryGenParam.getSubQueryEntityList().get(index));
                return;
            }
            index++;
        }
        queryField.setFieldNumber(number);
        queryField.setQueryEntity(queryGenParam.getMainEntity());
    }

    /**
     * The display name comes from the platform metadata cache in the current locale. The number
     * doubles as the alias, matching the prefix used in condition properties such as
     * hrpi_person.id.
     */
    private QueryEntity buildQueryEntity(String number) {
        QueryEntity queryEntity = new QueryEntity();
        queryEntity.setNumber(number);
        // 实体名称需要实体里查
        MainEntityType empType = EntityMetadataCache.getDataEntityType(number);
        queryEntity.setName(empType.getDisplayName().getLocaleValue());
        queryEntity.setAlias(number);
        return queryEntity;
    }

    /**
     * Joins hrpi_person by pairing the main entity's person field with hrpi_person.id. It then
     * adds current-version and data-status conditions, each paired with the constant '1' by
     * buildConditionList.
     */
    private List<RelationCondition> buildPersonConditionList() {
        RelationCondition condition1 = buildConditionList("person",
            ResManager.loadKDString("姓名(person)", "PersonMassMaintenanceQueryHandler_1", "hdtc-hrbm-business"),
            "hrpi_person.id",
            ResManager.loadKDString("HR人员信息.人员(hrpi_person.id)", "PersonMassMaintenanceQueryHandler_9", "hdtc-hrbm-business")
        );
        // 是否当前版本
        RelationCondition condition2 =
            buildConditionList("hrpi_person.iscurrentversion", ResManager.loadKDString("HR人员信息.是否当前版本(hrpi_person.iscurrentversion)",
                "PersonMassMaintenanceQueryHandler_10", "hdtc-hrbm-business"), null, null);
        // 数据版本信息
        RelationCondition condition3 = buildConditionList("hrpi_person.datastatus",
            ResManager.loadKDString("HR人员信息.数据版本状态(hrpi_person.datastatus)",
                "PersonMassMaintenanceQueryHandler_11", "hdtc-hrbm-business"),
            null, null);
        return Lists.newArrayList(condition1, condition2, condition3);
    }

    /**
     * Builds the same three conditions as for hrpi_person, but the join matches against
     * hspm_ermanfile.person instead of an id.
     */
    private List<RelationCondition> buildErmFileConditionList() {
        RelationCondition condition1 = buildConditionList("person",
            ResManager.loadKDString("姓名(person)", "PersonMassMaintenanceQueryHandler_1", "hdtc-hrbm-business"),
            "hspm_ermanfile.person",
            ResManager.loadKDString("人事业务档案.人员(hspm_ermanfile.person)",
            "PersonMassMaintenanceQueryHandler_7", "hdtc-hrbm-business"));
        // 是否当前版本
        RelationCondition condition2 =
            buildConditionList("hspm_ermanfile.iscurrentversion", ResManager.loadKDString(
                "人事业务档案.是否当前版本(hspm_ermanfile.iscurrentversion)", "PersonMassMaintenanceQueryHandler_8","hdtc-hrbm-business"), null, null);
        // 数据版本信息
        RelationCondition condition3 = buildConditionList("hspm_ermanfile.datastatus",
            ResManager.loadKDString("人事业务档案.数据版本状态(hspm_ermanfile.datastatus)", "PersonMassMaintenanceQueryHandler_14", "hdtc-hrbm-business"),
            null, null);
        return Lists.newArrayList(condition1, condition2, condition3);
    }

    /**
     * Builds three conditions: the join on hrpi_empposorgrel.person, then current version and data
     * status, each paired with '1'.
     */
    private List<RelationCondition> buildEmpPosConditionList() {
        RelationCondition condition1 =
            buildConditionList("person", ResManager.loadKDString("姓名(person)", "PersonMassMaintenanceQueryHandler_1" ,"hdtc-hrbm-business"),
                "hrpi_empposorgrel.person", ResManager.loadKDString("任职经历基础页面.人员(hrpi_empposorgrel.person)", "PersonMassMaintenanceQueryHandler_5", "hdtc-hrbm-business"));
        // 是否当前版本
        RelationCondition condition2 = buildConditionList("hrpi_empposorgrel.iscurrentversion",
            ResManager.loadKDString("任职经历基础页面.是否当前版本(hrpi_empposorgrel.iscurrentversion)", "PersonMassMaintenanceQueryHandler_6", "hdtc-hrbm-business"),
            null, null);
        // 数据版本信息
        RelationCondition condition3 = buildConditionList("hrpi_empposorgrel.datastatus",
            ResManager.loadKDString("任职经历基础页面.数据版本状态(hrpi_empposorgrel.datastatus)", "PersonMassMaintenanceQueryHandler_13", "hdtc-hrbm-business"),
            null, null);
        return Lists.newArrayList(condition1, condition2, condition3);
    }

    /**
     * Builds five conditions, the most of any related entity: the person join, then current
     * version, business status, data status and latest record. Each of the last four is paired
     * with '1'.
     */
    private List<RelationCondition> buildEmpConditionList() {
        RelationCondition condition1 =
            buildConditionList("person", ResManager.loadKDString("姓名(person)", "PersonMassMaintenanceQueryHandler_1", "hdtc-hrbm-business"),
                "hrpi_empentrel.person",
                ResManager.loadKDString("职业信息基础页面.人员(hrpi_empentrel.person)", "PersonMassMaintenanceQueryHandler_2", "hdtc-hrbm-business")
            );
        // 是否当前版本
        RelationCondition condition2 =
            buildConditionList("hrpi_empentrel.iscurrentversion", ResManager.loadKDString(
                "职业信息基础页面.是否当前版本(hrpi_empentrel.iscurrentversion)", "PersonMassMaintenanceQueryHandler_3", "hdtc-hrbm-business"), null, null);
        // 业务状态
        RelationCondition condition3 =
            buildConditionList("hrpi_empentrel.businessstatus",
                ResManager.loadKDString("职业信息基础页面.业务状态","PersonMassMaintenanceQueryHandler_4", "hdtc-hrbm-business"),
                null, null);
        // 数据版本信息
        RelationCondition condition4 = buildConditionList("hrpi_empentrel.datastatus",
            ResManager.loadKDString("职业信息基础页面.数据版本状态(hrpi_empentrel.datastatus)", "PersonMassMaintenanceQueryHandler_12", "hdtc-hrbm-business"),
            null, null);
        // 是否最新信息
        RelationCondition condition5 =
            buildConditionList("hrpi_empentrel.islatestrecord", ResManager.loadKDString(
                "职业信息基础页面.是否最新职业信息(hrpi_empentrel.islatestrecord)", "PersonMassMaintenanceQueryHandler_15", "hdtc-hrbm-business"), null, null);
        return Lists.newArrayList(condition1, condition2, condition3, condition4, condition5);
    }

    /**
     * The first two arguments always go on the main-entity side. When StringUtils.isEmpty holds
     * for subEntityProp, as it does for every null passed by the builders above, both the sub
     * property and its name become the literal '1'. So hrpi_person.iscurrentversion, for example,
     * is paired with the constant '1' rather than with a field. Otherwise the given sub property
     * and name are used as passed.
     */
    private RelationCondition buildConditionList(String mainEntityProp, String mainEntityPropName,
        String subEntityProp, String subEntityPropName) {
        RelationCondition relationCondition = new RelationCondition();
        relationCondition.setMainEntityProp(mainEntityProp);
        relationCondition.setMainEntityPropName(mainEntityPropName);
        if (StringUtils.isEmpty(subEntityProp)) {
            // 使用字符串作为占位符
            relationCondition.setSubEntityProp("'1'");
            relationCondition.setSubEntityPropName("'1'");
        } else {
            relationCondition.setSubEntityProp(subEntityProp);
            relationCondition.setSubEntityPropName(subEntityPropName);
        }
        return relationCondition;
    }

    /**
     * Deserializes the whole run-parameter JSON into RunParamBo. It keeps only the form's field
     * definitions that are not marked deleted and are not of the multi-basedata type.
     */
    private List<FieldParam> getSourceFields() {
        RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        return bo.getSourceData().getFieldParamList().stream()
            .filter(field -> !field.isDelete() && !FieldTypeEnum.MULBASEDATAFIELD.getType().equals(field.getType()))
            .collect(Collectors.toList());
    }

    /**
     * Turns each template field node, in order, into a query field. index only guards a one-time
     * step: right after the first node whose Index reads 3 (String.valueOf accepts a number or a
     * string), the form's own fields are appended. They therefore sit between that column and the
     * remaining template columns. If no node has Index 3, no form fields are added. A Hyperlink
     * value of true, as a string or a boolean, turns on the link.
     */
    private List<QueryField> buildQueryFieldList(QueryGenParam queryGenParam) {
        List<QueryField> list = Lists.newArrayListWithCapacity(16);
        List<Map<String, Object>> fieldNodeList = getTemplateField();
        int index = 0;
        for (Map<String, Object> fieldMap : fieldNodeList) {
            QueryField queryField = new QueryField();
            queryField.setHyperLink("true".equals(String.valueOf(fieldMap.get("Hyperlink"))));
            queryField.setFieldName((String)fieldMap.get("Name"));
            setQueryEntityByNumber(queryField, queryGenParam, (String)fieldMap.get("ListFieldId"));
            list.add(queryField);
            if (0 == index && "3".equals(String.valueOf(fieldMap.get("Index")))) {
                index++;
                addSourceField(queryGenParam, list);
            }
        }
        return list;
    }

    /**
     * Loads the template list's design metadata and keeps only the form nodes that carry a
     * ListFieldId key.
     */
    private List<Map<String, Object>> getTemplateField() {
        Map<String, Object> sourceMetaData = this.metadataEntityService.getDesignMetadata(HSPM_INFO_CLASSIFY_COPY_LIST_NUMBER);
        DesignMetadataParser sourceDataDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
        List<Map<String, Object>> formNodeList = sourceDataDesignMetadataParser.getFormMetadata();
        return  formNodeList.stream().filter(node -> node.containsKey("ListFieldId")).collect(Collectors.toList());
    }

    /**
     * Every form field is bound to the main entity. Basedata fields get the suffix .name, so a
     * basedata field numbered dept becomes dept.name. All other types keep their number unchanged.
     */
    private void addSourceField(QueryGenParam queryGenParam, List<QueryField> list) {
        List<FieldParam> fieldParamList = getSourceFields();
        for (FieldParam param : fieldParamList) {
            QueryField queryField = new QueryField();
            queryField.setFieldName(param.getName());
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(param.getType())) {
                queryField.setFieldNumber(param.getNumber() + "." + "name");
            } else {
                queryField.setFieldNumber(param.getNumber());
            }
            queryField.setQueryEntity(queryGenParam.getMainEntity());
            list.add(queryField);
        }
    }
}
