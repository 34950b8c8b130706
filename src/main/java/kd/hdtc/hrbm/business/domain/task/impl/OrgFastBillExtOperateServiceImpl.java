/*
 * Generates an extension of the fixed organisation fast-change bill, homs_orgfastchgbill, whatever
 * metadata number the run parameter carries. buildMetadataGenParam overwrites the base parameters
 * with that bill's number, display name, parent form id, model type, biz unit and app. It also
 * places every field in the org_baseinfo container. doOperate generates, throws HRDBSBizException
 * when the result is unsuccessful, and records the entity number, id and version.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class OrgFastBillExtOperateServiceImpl extends AbstractOperateService {

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService;
    private final IBizUnitEntityService bizUnitEntityService;
    /**
     * The only target form of this service. Both the entity type and the form metadata are read by
     * this number.
     */
    private static final String ENTITY_NUMBER = "homs_orgfastchgbill";

    public OrgFastBillExtOperateServiceImpl() {
        dynamicMetadataApplicationService = (IDynamicMetadataApplicationService) ServiceFactory
                .getService(IDynamicMetadataApplicationService.class);
        bizUnitEntityService = (IBizUnitEntityService) ServiceFactory.getService(IBizUnitEntityService.class);
    }

    @Override
    protected void doOperate() {
        // The bill-specific parameter is built first. If the JSON does not deserialize into
        // RunParamBo, the step fails before the service is called.
        MetadataGenResult result = dynamicMetadataApplicationService.generate(buildMetadataGenParam(getRunParamStr()));
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(),
                result.getVersionNumber());
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        RunParamBo bo = (RunParamBo) SerializationUtils.fromJsonString(param, RunParamBo.class);
        MetadataGenParam metadataGenParam = bo.getData();

        // The runtime entity type supplies the localized display name and the app id, and the form
        // metadata supplies the ids and model type.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(ENTITY_NUMBER);
        BaseParam baseParam = metadataGenParam.getBaseParam();
        baseParam.setMetadataNumber(ENTITY_NUMBER);
        baseParam.setMetadataName(mainType.getDisplayName().getLocaleValue());
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(ENTITY_NUMBER);
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        // The result is an extension of the existing bill form, with parentId set to that form's
        // entity id.
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        // If no biz unit is found for the form and its app, the optional gives null and the
        // biz-unit id is left unset.
        baseParam.setBizUnitId((String) bizUnitEntityService.getMetadataBizUnit(
                formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setAppId(mainType.getAppId());
        metadataGenParam.getFieldParamList().forEach(fieldParam -> {
            // Field names are taken as given, not generated automatically.
            fieldParam.cancelAutoGenFieldName();
            // 固定在基本信息里面
            fieldParam.setContainerNumber("org_baseinfo");
        });
        return metadataGenParam;
    }
}
