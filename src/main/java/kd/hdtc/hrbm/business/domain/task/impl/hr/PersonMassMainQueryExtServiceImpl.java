/*
 * Generates a platform query and its list from an existing query entity named by
 * massMaintenanceQueryNumber. initData loads that entity's type into a shared field. buildGenParam
 * then assembles the name, main entity, list, business unit, joined sub-entities, and one hidden
 * query field per usable source field. The ids and numbers of both the generated query and the
 * query list are added to the operate result.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.MetadataDataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * @description 查询方案生成
 */
public class PersonMassMainQueryExtServiceImpl extends AbstractOperateService {

    /**
     * Set by initData and read by every build method, so initData must run first within doOperate.
     */
    private QueryEntityType sourceQueryType;
    private final IBizUnitEntityService bizUnitEntityService =
        ServiceFactory.getService(IBizUnitEntityService.class);
    private final IDynamicQueryApplicationService dynamicQueryApplicationService =
        ServiceFactory.getService(IDynamicQueryApplicationService.class);

    @Override
    protected void doOperate() {
        initData();
        QueryGenResult result = dynamicQueryApplicationService.generatePlatformQuery(buildGenParam());
        getOperateResultBo().getDataResultBo()
            .addMetadataDataResultBoList(new MetadataDataResultBo(result.getExtQueryId(), result.getExtQueryNumber()));
        getOperateResultBo().getDataResultBo()
            .addMetadataDataResultBoList(new MetadataDataResultBo(result.getExtQueryListId(), result.getExtQueryListNumber()));
    }

    private void initData() {
        String sourceEntityNumber = getRunParamStrByKey("massMaintenanceQueryNumber");
        // The cast throws ClassCastException if the number does not resolve to a query entity
        // type.
        sourceQueryType = (QueryEntityType) MetadataUtils.getMainEntityType(sourceEntityNumber);
    }

    private QueryGenParam buildGenParam() {
        QueryGenParam queryGenParam = new QueryGenParam();
        queryGenParam.setAppId(sourceQueryType.getAppId());
        // The generated query reuses the source query's number and name.
        queryGenParam.setNumber(sourceQueryType.getName());
        queryGenParam.setName(sourceQueryType.getDisplayName().getLocaleValue());
        queryGenParam.setMainEntity(buildMainEntity());
        queryGenParam.setQueryList(buildQueryList());
        // The unit lookup uses the number set just above; an absent unit leaves null.
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(queryGenParam.getNumber());
        queryGenParam.setUnit(bizUnitEntityService
            .getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        queryGenParam.setSubQueryEntityList(buildSubQueryEntityList());
        // Must follow setMainEntity, because each query field points at the main entity read back
        // from this parameter.
        queryGenParam.setQueryFieldList(buildQueryFieldList(queryGenParam));
        return queryGenParam;
    }

    private List<QueryField> buildQueryFieldList(QueryGenParam queryGenParam) {
        List<QueryField> list = Lists.newArrayListWithCapacity(16);
        List<FieldParam> fieldParamList = getSourceFields();
        for (FieldParam param : fieldParamList) {
            QueryField queryField = new QueryField();
            queryField.setFieldName(param.getName());
            // Basedata fields query their name property, so field "dept" becomes "dept.name";
            // other types use the bare number.
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(param.getType())) {
                queryField.setFieldNumber(param.getNumber() + "." + "name");
            } else {
                queryField.setFieldNumber(param.getNumber());
            }
            queryField.setQueryEntity(queryGenParam.getMainEntity());
            // Every generated field starts hidden.
            queryField.setVisible(false);
            list.add(queryField);
        }
        return list;
    }

    private List<FieldParam> getSourceFields() {
        // The source data is parsed fresh from the run parameter on each call, with no caching.
        RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        return bo.getSourceData().getFieldParamList().stream()
            // 过滤已删除字段与多基础资料字段
            .filter(field -> !(field.isDelete()
                || FieldTypeEnum.MULBASEDATAFIELD.getType().equals(field.getType())))
            .collect(Collectors.toList());
    }

    private QueryEntity buildMainEntity() {
        QueryEntity queryEntity = new QueryEntity();
        // The main entity's number and alias are both the source query's entity name.
        queryEntity.setNumber(sourceQueryType.getEntityName());
        queryEntity.setName(sourceQueryType.getDisplayName().getLocaleValue());
        queryEntity.setAlias(sourceQueryType.getEntityName());
        return queryEntity;
    }

    private QueryList buildQueryList() {
        String queryListEntityNumber = getRunParamStrByKey("massMaintenanceListNumber");
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(queryListEntityNumber);
        QueryList queryList = new QueryList();
        queryList.setListName(formMetadata.getName().getLocaleValue());
        queryList.setListNumber(queryListEntityNumber);
        // The list is related to the same list number it is generated for.
        queryList.setRelQueryListNumber(queryListEntityNumber);
        return queryList;
    }

    private List<QueryEntity> buildSubQueryEntityList() {
        List<JoinEntity> joinEntityList = sourceQueryType.getJoinEntitys();
        // No join entities gives an empty list rather than null.
        if (CollectionUtils.isEmpty(joinEntityList)) {
            return Lists.newArrayListWithCapacity(0);
        }
        List<QueryEntity> list = Lists.newArrayListWithCapacity(joinEntityList.size());
        // One sub-entity is built per join, kept in source order.
        for (JoinEntity joinEntity : joinEntityList) {
           QueryEntity entity = buildQueryEntity(joinEntity);
           list.add(entity);
        }
        return list;
    }

    /**
     * Copies a join's entity name, display name and alias unchanged.
     */
    private QueryEntity buildQueryEntity(JoinEntity joinEntity) {
        QueryEntity queryEntity = new QueryEntity();
        queryEntity.setNumber(joinEntity.getEntityName());
        queryEntity.setName(joinEntity.getDisplayName());
        queryEntity.setAlias(joinEntity.getAlias());
        return queryEntity;
    }
}
