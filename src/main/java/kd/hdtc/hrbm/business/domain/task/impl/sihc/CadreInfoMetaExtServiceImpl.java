/*
 * Abstract base that generates extension metadata for an existing entity whose number comes from
 * getMetaEntityNumber. doOperate builds the parameters, calls the generation service and records
 * the entity number, id and version, or throws under hrdbs.metadataGenError. Unlike the apprem
 * services, it puts nothing into the TaskRunContext. Subclasses can add to the parameters through
 * fillAttribute and read the run parameters' sourceData once through getSourceParam.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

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

/**
 * @description 干部信息扩展元数据生成
 **/
public abstract class CadreInfoMetaExtServiceImpl extends AbstractOperateService {
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);
    /**
     * Cache for getSourceParam, filled on first use.
     */
    private MetadataGenParam sourceParam;

    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = this.buildMetadataGenParam();
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
    }

    private MetadataGenParam buildMetadataGenParam() {
        String metaEntityNumber = getMetaEntityNumber();
        MainEntityType mainType = MetadataUtils.getMainEntityType(metaEntityNumber);
        // The display name in the current locale becomes the metadata name.
        String metaEntityName = mainType.getDisplayName().getLocaleValue();
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        baseParam.setMetadataNumber(metaEntityNumber);
        baseParam.setMetadataName(metaEntityName);
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(metaEntityNumber);
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        baseParam.setBizUnitId(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setAppId(mainType.getAppId());
        // The hook runs after all base values are set, so a subclass can change any of them.
        fillAttribute(metadataGenParam);
        return metadataGenParam;
    }

    protected abstract String getMetaEntityNumber();

    /**
     * Empty by default, so the base parameters alone are generated.
     */
    protected void fillAttribute(MetadataGenParam metadataGenParam) {

    }

    protected final MetadataGenParam getSourceParam() {
        // If sourceData is null, the cache stays null and the JSON is parsed again on every call.
        if (sourceParam == null) {
            RunParamBo bo = SerializationUtils.fromJsonString(this.getRunParamStr(), RunParamBo.class);
            this.sourceParam = bo.getSourceData();
        }
        return sourceParam;
    }
}
