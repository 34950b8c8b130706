/*
 * Generates an extension metadata on top of an existing entity chosen by the subclass. doOperate
 * builds the generation parameter, calls the dynamic metadata service, and records the new
 * entity's number, id and version in the operate result. The base settings come from the entity's
 * main type and form metadata. Subclasses then add content through fillAttribute and can read the
 * run parameter's source data through getSourceParam.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import kd.bos.dataentity.serialization.SerializationUtils;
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

public abstract class PersonInfoMetaExtServiceImpl extends AbstractOperateService {
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService =
        ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService =
        ServiceFactory.getService(IBizUnitEntityService.class);
    /**
     * Holds the parsed source data; it is filled on the first getSourceParam call and reused
     * afterwards.
     */
    private MetadataGenParam sourceParam;

    @Override
    protected void doOperate() {
        MetadataGenResult result = dynamicMetadataApplicationService.generate(buildMetadataGenParam());
        // A failed generation aborts the operation with the service's throwable as its cause, so
        // nothing is recorded in the result.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(),
                result.getVersionNumber());
    }

    private MetadataGenParam buildMetadataGenParam() {
        String metaEntityNumber = getMetaEntityNumber();
        // The subclass's number is looked up twice. The main type gives the display name and app
        // id, and the form metadata gives the parent, model type and unit.
        MainEntityType mainType = MetadataUtils.getMainEntityType(metaEntityNumber);
        String metaEntityName = mainType.getDisplayName().getLocaleValue();
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        baseParam.setMetadataNumber(metaEntityNumber);
        baseParam.setMetadataName(metaEntityName);
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(metaEntityNumber);
        // The extended entity's form id becomes the parent of the new metadata.
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        // The business unit is set to null when none is found for the form's entity and app.
        baseParam.setBizUnitId(
            bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId())
                .orElse(null));
        baseParam.setAppId(mainType.getAppId());
        // The hook runs last, so subclasses see the base parameter already filled.
        fillAttribute(metadataGenParam);
        return metadataGenParam;
    }

    /**
     * 获取需要生成到实体的元数据的实体编码
     *
     * @return String 实体编码
     */
    protected abstract String getMetaEntityNumber();

    /**
     * 添加其它的属性到 metadataGenParam
     *
     * @param metadataGenParam 元数据生成参数
     */
    protected void fillAttribute(MetadataGenParam metadataGenParam) {
    }

    protected final MetadataGenParam getSourceParam() {
        if (sourceParam == null) {
            // Only sourceData is kept; the rest of the parsed RunParamBo is discarded.
            RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
            sourceParam = bo.getSourceData();
        }
        return sourceParam;
    }
}
