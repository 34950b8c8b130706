/*
 * Generates an extension of an onboarding person page. The run parameter names a source page, and
 * OnBrdPersonEnum maps it to the onboarding page number that is actually extended.
 * buildMetadataGenParam replaces the base parameters with that page's metadata: name, parent id,
 * model type, biz unit and app. It also places every field in the enum's field area. doOperate
 * then generates, fails with HRDBSBizException on an unsuccessful result, and records the result.
 * Unlike MetadataGenerateOperateServiceImpl, it writes nothing to the task context.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.common.enums.OnBrdPersonEnum;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class OnbrdPersonExtOperateServiceImpl extends AbstractOperateService {

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService;
    private final IBizUnitEntityService bizUnitEntityService;

    public OnbrdPersonExtOperateServiceImpl() {
        dynamicMetadataApplicationService = (IDynamicMetadataApplicationService) ServiceFactory
                .getService(IDynamicMetadataApplicationService.class);
        bizUnitEntityService = (IBizUnitEntityService) ServiceFactory.getService(IBizUnitEntityService.class);
    }

    @Override
    protected void doOperate() {
        // The parameter is rewritten before generation, so the service receives the onboarding
        // page's identity and not the number given in the run parameter.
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
        String sourceEntityNumber = metadataGenParam.getBaseParam().getMetadataNumber();
        // The incoming metadata number is used only as a lookup key into OnBrdPersonEnum. An
        // unknown number stops the step with a KDBizException before any metadata is read.
        OnBrdPersonEnum personEnum = OnBrdPersonEnum.getEnumByHcfNumber(sourceEntityNumber);
        if (personEnum == null) {
            throw new KDBizException("not find onBrdPerson page number");
        }
        String entityNumber = personEnum.getOnBrdPageNumber();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        BaseParam baseParam = metadataGenParam.getBaseParam();
        // Overwrites the metadata number, so everything after this, including the name, parent and
        // app, describes the onboarding page.
        baseParam.setMetadataNumber(entityNumber);
        baseParam.setMetadataName(mainType.getDisplayName().getLocaleValue());
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(entityNumber);
        // The generated metadata becomes an extension whose parent is the existing form, as
        // EXTEND_METADATA marks below.
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        // When no biz unit is found for the form and app, the optional gives null and the biz-unit
        // id stays unset.
        baseParam.setBizUnitId(
                (String) bizUnitEntityService.getMetadataBizUnit(
                        formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setAppId(mainType.getAppId());
        // Field names are not generated automatically, and each field goes into the container that
        // the enum defines for this page.
        metadataGenParam.getFieldParamList().forEach(fieldParam -> {
            fieldParam.cancelAutoGenFieldName();
            fieldParam.setContainerNumber(personEnum.getFieldArea());
        });
        return metadataGenParam;
    }
}
