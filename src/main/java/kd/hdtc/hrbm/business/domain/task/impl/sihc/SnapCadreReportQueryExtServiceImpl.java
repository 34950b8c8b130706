/*
 * Builds the parameters for a platform custom query extension over the cadre snapshot report query
 * and records the generated query's id and number. doOperate calls initData first, which fills
 * instance fields: the source query type, the report record named by the run parameter primaryKey,
 * and every enabled report record. buildGenParam then reads those fields in a fixed order. The
 * main entity is built first, then one sub-query entity per report, then the fields, which are
 * matched to those sub-entities. The query schema is always KSQL with SQL query mode, and
 * operations and permission items are copied from the first entity in the soebs_cadrefile design
 * metadata.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.lang.Lang;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.MetadataDataResultBo;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.bo.SnapReportEntityInfo;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.bo.SnapReportFieldInfo;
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
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class SnapCadreReportQueryExtServiceImpl extends AbstractOperateService {
    private QueryEntityType sourceQueryType;
    private DynamicObject modCadreReportDO;
    private QueryEntity mainEntity;
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);
    private final IDynamicQueryApplicationService dynamicQueryApplicationService =
            ServiceFactory.getService(IDynamicQueryApplicationService.class);
    private static final HRBaseServiceHelper MOD_CADRE_REPORT_REPOSITORY =
            HRBaseServiceHelper.create("hrbm_modcadrereport");
    /**
     * Holds every enabled report record. It is reassigned on each initData call and iterated by
     * both buildSubQueryEntityList and buildQueryFieldList, so those two lists stay aligned on the
     * same records.
     */
    DynamicObject[] allModCadreReportDOArr;

    @Override
    protected void doOperate() {
        // initData must run first, because buildGenParam and its helpers read sourceQueryType and
        // allModCadreReportDOArr and would otherwise see null.
        initData();
        QueryGenResult result = dynamicQueryApplicationService.generatePlatformQuery(buildGenParam());

        // Only the extension query id and number from the generation result are kept in the
        // operate result.
        getOperateResultBo().getDataResultBo().addMetadataDataResultBoList(new MetadataDataResultBo(result.getExtQueryId(), result.getExtQueryNumber()));
    }


    private void initData() {
        sourceQueryType = (QueryEntityType) MetadataUtils.getMainEntityType("soebs_cadrefilesnapreportquery");
        Map<String, Object> runParamMap = getRunParamMap();
        Object primaryKey = runParamMap.get("primaryKey");
        modCadreReportDO = MOD_CADRE_REPORT_REPOSITORY.queryOne(primaryKey);
        // Fails fast with a NullPointerException when no report record matches primaryKey, before
        // any query is generated.
        Objects.requireNonNull(modCadreReportDO);
        // When no record has enable = "1", the result is empty, and the generated query has no
        // sub-entities and no fields.
        allModCadreReportDOArr = MOD_CADRE_REPORT_REPOSITORY.loadDynamicObjectArray(new QFilter[]{new QFilter("enable", "=", "1")});
    }

    private final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    //自定义查询扩展元数据生成参数
    private QueryGenParam buildGenParam() {
        QueryGenParam queryGenParam = new QueryGenParam();

        queryGenParam.setAppId(sourceQueryType.getAppId());
        queryGenParam.setNumber(sourceQueryType.getName());
        queryGenParam.setName(sourceQueryType.getDisplayName().getLocaleValue());
        // buildMainEntity must run before buildSubQueryEntityList, because it stores
        // this.mainEntity and buildCurrEntity links every sub-entity to that field; in the other
        // order each sub-entity would point to null.
        queryGenParam.setMainEntity(buildMainEntity());
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(queryGenParam.getNumber());
        // The business unit comes from the form metadata of the query's own number; it is null
        // when the service returns an empty Optional.
        queryGenParam.setUnit(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));

        queryGenParam.setSubQueryEntityList(buildSubQueryEntityList());
        // Must follow setSubQueryEntityList, because buildQueryFieldList looks up the sub-entities
        // through queryGenParam.getSubQueryEntityList().
        queryGenParam.setQueryFieldList(buildQueryFieldList(queryGenParam));

        HRCSQuerySchema querySchema = new HRCSQuerySchema();
        querySchema.setQuerySchema(QuerySchema.KSQL);
        querySchema.setKsqlQueryWay(KsqlQueryWay.SQL_QUERY);
        queryGenParam.setHrcsQuerySchema(querySchema);


        Map<String, Object> sourceMetaData = metadataEntityService.getDesignMetadata("soebs_cadrefile");
        DesignMetadataParser sourceDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
        List<Map<String, Object>> editParamList = sourceDesignMetadataParser.getEntityMetadata();
        // Only the first entity map of the parsed design metadata is used; an empty list would
        // throw IndexOutOfBoundsException here.
        queryGenParam.setEntityOperationList(editParamList.get(0).get("Operations"));
        queryGenParam.setPermissionItemsList(editParamList.get(0).get("PermissionItems"));
        return queryGenParam;
    }

    /**
     * Produces one QueryField per snapshot field of each enabled report. A report contributes no
     * fields unless a sub-entity with the same number exists; reports skipped for an empty
     * entryentity_snap therefore add nothing. When several sub-entities share a number, the first
     * one wins.
     */
    private List<QueryField> buildQueryFieldList(final QueryGenParam queryGenParam) {
        final List<QueryField> queryFieldList = Lists.newArrayListWithCapacity(16);
        for (DynamicObject dynamicObject : allModCadreReportDOArr) {
            SnapReportEntityInfo snapReportEntityInfo = SnapCadreRosterHelper.getSnapReportEntityInfo(dynamicObject);
            List<SnapReportFieldInfo> snapReportFieldInfoList = snapReportEntityInfo.getSnapReportFieldInfoList();
            Optional<QueryEntity> first = queryGenParam.getSubQueryEntityList().stream().filter(entity -> HRStringUtils.equals(entity.getNumber(), snapReportEntityInfo.getNumber())).findFirst();
            if (!first.isPresent()) {
                continue;
            }
            for (SnapReportFieldInfo snapReportFieldInfo : snapReportFieldInfoList) {
                QueryField queryField = new QueryField();
                queryFieldList.add(queryField);
                queryField.setFieldNumber(snapReportFieldInfo.getNumber());
                Object nameObj = snapReportFieldInfo.getName();
                String name;
                // A name may be a multilingual map keyed by language tag and is read under the
                // current Lang tag. A map without that tag yields null. A non-map value goes
                // through String.valueOf, so a null name becomes the text "null".
                if (nameObj instanceof Map) {
                    name = ((Map<String, String>) nameObj).get(Lang.get().getLangTag());
                } else {
                    name = String.valueOf(nameObj);
                }
                queryField.setFieldName(name);
                queryField.setQueryEntity(first.get());
            }
        }
        return queryFieldList;
    }


    /**
     * 构建查询方案主实体
     */
    private QueryEntity buildMainEntity() {
        // The main entity takes the source query type's entity name as both its number and alias,
        // so other entities can refer to it by that name.
        final QueryEntity queryEntity = new QueryEntity();
        queryEntity.setNumber(sourceQueryType.getEntityName());
        queryEntity.setName(sourceQueryType.getDisplayName().getLocaleValue());
        queryEntity.setAlias(sourceQueryType.getEntityName());
        this.mainEntity = queryEntity;
        return queryEntity;
    }

    /**
     * 构建查询方案列表
     */
    private QueryList buildQueryList() {
        final String queryListEntityNumber = getRunParamStrByKey("massMaintenanceListNumber");
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(queryListEntityNumber);
        QueryList queryList = new QueryList();
        queryList.setListName(formMetadata.getName().getLocaleValue());
        queryList.setListNumber(queryListEntityNumber);
        queryList.setRelQueryListNumber(queryListEntityNumber);
        return queryList;
    }

    private List<QueryEntity> buildSubQueryEntityList() {
        final List<QueryEntity> queryEntityList = Lists.newArrayListWithCapacity(10);
        // With no enabled records, an empty list is returned, and buildQueryFieldList then finds
        // no matches.
        if (allModCadreReportDOArr == null || allModCadreReportDOArr.length == 0) {
            return queryEntityList;
        }
        for (DynamicObject dynamicObject : allModCadreReportDOArr) {
            // Reports with no snapshot entry rows get no sub-query entity.
            if (CollectionUtils.isEmpty(dynamicObject.getDynamicObjectCollection("entryentity_snap"))) {
                //为空不用新增查询
                continue;
            }
            queryEntityList.add(buildCurrEntity(dynamicObject));
        }
        return queryEntityList;
    }

    private QueryEntity buildQueryEntity(final JoinEntity joinEntity) {
        final QueryEntity queryEntity = new QueryEntity();
        queryEntity.setNumber(joinEntity.getEntityName());
        queryEntity.setName(joinEntity.getDisplayName());
        queryEntity.setAlias(joinEntity.getAlias());
        return queryEntity;
    }

    /**
     * The parameter shadows the modCadreReportDO field, so the record passed in is used rather
     * than the one loaded by primaryKey. The snapshot report number serves as both number and
     * alias, and that number is what buildQueryFieldList matches fields against.
     */
    private QueryEntity buildCurrEntity(final DynamicObject modCadreReportDO) {
        QueryEntity queryEntity = new QueryEntity();

        SnapReportEntityInfo snapReportEntityInfo = SnapCadreRosterHelper.getSnapReportEntityInfo(modCadreReportDO);

        queryEntity.setNumber(snapReportEntityInfo.getNumber());

        Object nameObj = snapReportEntityInfo.getName();
        String name;
        if (nameObj instanceof Map) {
            name = ((Map<String, String>) nameObj).get(Lang.get().getLangTag());
        } else {
            name = String.valueOf(nameObj);
        }
        queryEntity.setName(name);
        queryEntity.setAlias(snapReportEntityInfo.getNumber());
        queryEntity.setMainQueryEntity(this.mainEntity);

        return queryEntity;
    }
}
