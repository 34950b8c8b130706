/*
 * Generates a platform query for the cadre file report from the enabled report template records.
 * doOperate first calls initData, which fills the instance fields that later steps read. It then
 * builds a QueryGenParam, sends it to the dynamic query service and records the returned query id
 * and number in the operate result. The main entity must be built before the sub entities, because
 * each sub entity links to the stored mainEntity. The sub entity list must be set on the parameter
 * before the field list is built, because the field builder looks its entities up there.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.MetadataDataResultBo;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.common.enums.query.KsqlQueryWay;
import kd.hdtc.hrdbs.common.enums.query.QuerySchema;
import kd.hdtc.hrdbs.common.pojo.query.HRCSQuerySchema;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * &#064;description  &#27169;&#29256;&#25193;&#23637;&#20030;&#25253;-&#20030;&#25253;&#26597;&#35810;&#29983;&#25104;
 */
public class CadreReportQueryExtServiceImpl extends AbstractOperateService {

    /**
     * Query entity type of soebs_cadrefilereportquery, set by initData; it supplies the app id,
     * number, display name and main entity name of the generated query.
     */
    private QueryEntityType sourceQueryType;
    /**
     * Template record whose id comes from the primaryKey run parameter; initData stops with a
     * NullPointerException when no record is found.
     */
    private DynamicObject modCadreReportDO;
    /**
     * Set by buildMainEntity and attached to every sub entity as its main query entity, so it must
     * exist before buildCurrEntity runs; until then it is null.
     */
    private QueryEntity mainEntity;

    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);

    private final IDynamicQueryApplicationService dynamicQueryApplicationService = ServiceFactory.getService(IDynamicQueryApplicationService.class);
    private static final HRBaseServiceHelper MOD_CADRE_REPORT_REPOSITORY = HRBaseServiceHelper.create("hrbm_modcadrereport");
    /**
     * Every template record with enable = "1"; both the sub entities and the fields are derived
     * from it, in array order.
     */
    DynamicObject[] allModCadreReportDOArr;
    /**
     * Maps logic entity numbers to localized group labels that replace the entity's own name as
     * the prefix of field names; numbers not listed keep their entity name. Filled once in the
     * static block.
     */
    private static final Map<String, String> ENTITY_ALIES = Maps.newLinkedHashMapWithExpectedSize(8);

    private final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    static {
        // This key and the next six share resource key CadreReportQueryExtServiceImpl_0, so seven
        // entities are grouped under one label, while the last three keys each get their own.
        ENTITY_ALIES.put("hrpi_pernontsprop", ResManager.loadKDString("基本信息", "CadreReportQueryExtServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        ENTITY_ALIES.put("soecs_cafilenontsprop", ResManager.loadKDString("基本信息", "CadreReportQueryExtServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        ENTITY_ALIES.put("hrpi_pertsprop", ResManager.loadKDString("基本信息", "CadreReportQueryExtServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        ENTITY_ALIES.put("hrpi_perregion", ResManager.loadKDString("基本信息", "CadreReportQueryExtServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        ENTITY_ALIES.put("hrpi_percontact", ResManager.loadKDString("基本信息", "CadreReportQueryExtServiceImpl_0", "hdtc-hrbm-business", new Object[0]));

        ENTITY_ALIES.put("hrpi_percre", ResManager.loadKDString("基本信息", "CadreReportQueryExtServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        ENTITY_ALIES.put("soebs_cadrefile", ResManager.loadKDString("基本信息", "CadreReportQueryExtServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        ENTITY_ALIES.put("hrpi_appointremoverel", ResManager.loadKDString("任免经历", "CadreReportQueryExtServiceImpl_1", "hdtc-hrbm-business", new Object[0]));
        ENTITY_ALIES.put("hrpi_pereduexp",ResManager.loadKDString("最高学历","CadreReportQueryExtServiceImpl_2", "hdtc-hrbm-business", new Object[0])) ;
        ENTITY_ALIES.put("hrpi_empentrel",ResManager.loadKDString("职业信息","CadreReportQueryExtServiceImpl_3", "hdtc-hrbm-business", new Object[0])) ;
    }

    @Override
    protected void doOperate() {
        initData();
        QueryGenResult result = dynamicQueryApplicationService.generatePlatformQuery(buildGenParam());
        getOperateResultBo().getDataResultBo().addMetadataDataResultBoList(new MetadataDataResultBo(result.getExtQueryId(), result.getExtQueryNumber()));
    }

    private void initData() {
        // The cast expects the metadata to be a query entity type; any other type fails here with
        // a ClassCastException.
        sourceQueryType = (QueryEntityType) MetadataUtils.getMainEntityType("soebs_cadrefilereportquery");
        Map<String, Object> runParamMap =getRunParamMap();
        Object primaryKey = runParamMap.get("primaryKey");
        modCadreReportDO = MOD_CADRE_REPORT_REPOSITORY.queryOne(primaryKey);
        Objects.requireNonNull(modCadreReportDO);
        // Loads all enabled records, not only the one chosen by primaryKey, so the generated query
        // covers every enabled template.
        allModCadreReportDOArr = MOD_CADRE_REPORT_REPOSITORY.loadDynamicObjectArray(new QFilter[] {new QFilter("enable", "=", "1")});
    }

    private QueryGenParam buildGenParam() {
        QueryGenParam queryGenParam = new QueryGenParam();
        queryGenParam.setAppId(sourceQueryType.getAppId());
        queryGenParam.setNumber(sourceQueryType.getName());
        queryGenParam.setName(sourceQueryType.getDisplayName().getLocaleValue());

        // 设置主实体信息
        queryGenParam.setMainEntity(buildMainEntity());
        // Form metadata is looked up by the same number to find the business unit; when none is
        // found the unit is set to null.
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(queryGenParam.getNumber());
        queryGenParam.setUnit(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        // 设置子实体信息
        queryGenParam.setSubQueryEntityList(buildSubQueryEntityList());
        // 设置字段信息
        queryGenParam.setQueryFieldList(buildQueryFieldList(queryGenParam));
        HRCSQuerySchema querySchema = new HRCSQuerySchema();
        querySchema.setQuerySchema(QuerySchema.KSQL);
        querySchema.setKsqlQueryWay(KsqlQueryWay.SQL_QUERY);
        queryGenParam.setHrcsQuerySchema(querySchema);

        // Only the first entity parsed from the soebs_cadrefile design metadata supplies
        // operations and permission items; an empty entity list makes get(0) throw
        // IndexOutOfBoundsException.
        Map<String, Object> sourceMetaData = metadataEntityService.getDesignMetadata("soebs_cadrefile");
        DesignMetadataParser sourceDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
        List<Map<String, Object>> editParamList = sourceDesignMetadataParser.getEntityMetadata();

        queryGenParam.setEntityOperationList(editParamList.get(0).get("Operations"));
        queryGenParam.setPermissionItemsList(editParamList.get(0).get("PermissionItems"));
        return queryGenParam;
    }

    /**
     * Builds one field per property row of each record whose bizmodel number matches a sub entity
     * number. For example, a record with bizmodel number X and three rows yields three fields
     * bound to entity X, in row order; a record whose bizmodel matches nothing adds no fields.
     */
    private List<QueryField> buildQueryFieldList(final QueryGenParam queryGenParam) {
        List<QueryField> queryFieldList = Lists.newArrayListWithCapacity(16);
        List<QueryEntity> subQueryEntityList = queryGenParam.getSubQueryEntityList();
        for (DynamicObject dynamicObject : allModCadreReportDOArr) {
            // findFirst binds fields to the first matching entity, so when two records share a
            // bizmodel number, both records' fields attach to the entity built from the earlier
            // one.
            Optional<QueryEntity> first = subQueryEntityList.stream().filter(entity -> HRStringUtils.equals(dynamicObject.getString("bizmodel.number"), entity.getNumber())).findFirst();
            if (first.isPresent()) {
                DynamicObjectCollection propEntry = dynamicObject.getDynamicObjectCollection("entryentity");
                for (DynamicObject propRowDO : propEntry) {
                    QueryField queryField = new QueryField();
                    // The field is added before its setters run; the list holds the same object,
                    // so the later values still show.
                    queryFieldList.add(queryField);
                    DynamicObject propDO = propRowDO.getDynamicObject("cadreprop");
                    String entityName = propDO.getString("logicentity.name");
                    String entityNumber = propDO.getString("logicentity.number");
                    // For example, a property of logic entity hrpi_pereduexp takes the label from
                    // resource key _2 as its prefix, giving label + "." + property name.
                    if (ENTITY_ALIES.get(entityNumber) != null){
                        entityName = ENTITY_ALIES.get(entityNumber);
                    }
                    queryField.setFieldNumber(propDO.getString("propkey"));
                    queryField.setFieldName(entityName + "." + propDO.getString("name"));
                    queryField.setQueryEntity(first.get());
                }
            }
        }
        return queryFieldList;
    }

    /**
     * Uses the source query's entity name as both number and alias, and keeps the entity in
     * mainEntity for buildCurrEntity.
     */
    private QueryEntity buildMainEntity() {
        mainEntity = new QueryEntity();
        mainEntity.setNumber(sourceQueryType.getEntityName());
        mainEntity.setName(sourceQueryType.getDisplayName().getLocaleValue());
        mainEntity.setAlias(sourceQueryType.getEntityName());
        return mainEntity;
    }

    /**
     * Returns an empty list when no enabled records exist; otherwise one entity per record that
     * has property rows, in array order, without merging records that share a bizmodel.
     */
    private List<QueryEntity> buildSubQueryEntityList() {
        List<QueryEntity> queryEntityList = Lists.newArrayListWithCapacity(10);
        if (allModCadreReportDOArr == null || allModCadreReportDOArr.length == 0){
            return queryEntityList;
        }
        for(DynamicObject dynamicObject : allModCadreReportDOArr){

            if (CollectionUtils.isEmpty(dynamicObject.getDynamicObjectCollection("entryentity"))){
                continue;
            }
            queryEntityList.add(buildCurrEntity(dynamicObject));
        }
        return queryEntityList;
    }

    /**
     * 构建查询实体DO
     *
     * @param joinEntity JoinEntity
     * @return QueryEntity
     */
    private QueryEntity buildQueryEntity(final JoinEntity joinEntity) {
        QueryEntity queryEntity = new QueryEntity();
        queryEntity.setNumber(joinEntity.getEntityName());
        queryEntity.setName(joinEntity.getDisplayName());
        queryEntity.setAlias(joinEntity.getAlias());
        return queryEntity;
    }


    /**
     * 构建当前实体DO
     *
     * @param modCadreReportDO
     * @return QueryEntity
     */
    private QueryEntity buildCurrEntity(final DynamicObject modCadreReportDO) {
        // The parameter shadows the field of the same name, so the passed record is used; the
        // bizmodel number serves as both number and alias.
        QueryEntity queryEntity = new QueryEntity();
        DynamicObject bizModelDO =modCadreReportDO.getDynamicObject("bizmodel");
        queryEntity.setNumber(bizModelDO.getString("number"));
        queryEntity.setName(bizModelDO.getString("name"));
        queryEntity.setAlias(bizModelDO.getString("number"));
        queryEntity.setMainQueryEntity(mainEntity);
        return queryEntity;
    }

    /**
     * 校验查询实体是否为已有实体
     *
     * @param joinEntityList entityList
     * @param curQueryEntityDO entityDO
     * @return true-是新实体，否则-false
     */
    private boolean checkIsNewEntity(final List<JoinEntity> joinEntityList, final DynamicObject curQueryEntityDO) {
        return joinEntityList.stream().map(JoinEntity::getEntityName).noneMatch(joinEntityName -> HRStringUtils.equals(joinEntityName, curQueryEntityDO.getString("name")));
    }
}
