/*
 * Generates extension metadata for an existing system entity from the task's JSON run parameters.
 * doOperate builds the generation parameter, passes it to the dynamic metadata service, and then
 * records the result or throws. Building keeps the field list from the run parameters but
 * overwrites the base parameters with values read from the entity named by entityNumber(): number,
 * display name, parent form id, model type, biz unit and app id, with the type fixed to extend
 * metadata. Subclasses supply entityNumber() and containerNumber(), and can adjust each field
 * through fillFieldParam.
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
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public abstract class AbstractOtherExtOperateService extends AbstractOperateService {

    /**
     * Both services are looked up once, when the instance is created, and reused by every call.
     */
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);

    @Override
    protected void doOperate() {
        MetadataGenResult result = dynamicMetadataApplicationService.generate(buildMetadataGenParam(getRunParamStr()));
        if (result.isSuccess()) {
            getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        } else {
            // The generator's throwable is passed as the cause, so the underlying failure stays in
            // the stack trace.
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
    }

    /**
     * 获取实体编码
     *
     * @return 实体编码
     */
    protected abstract String entityNumber();

    /**
     * 获取容器编码
     *
     * @return 容器编码
     */
    protected abstract String containerNumber();

    /**
     * 处理字段参数
     *
     * @param fieldParam 字段参数
     */
    protected void fillFieldParam(FieldParam fieldParam) {
        // NOP
    }
    /**
     * The MetadataGenParam from the run parameters is changed in place and returned. Any base
     * values the caller sent for the overwritten properties are replaced.
     */
    private MetadataGenParam buildMetadataGenParam(String serviceParam) {
        RunParamBo bo = SerializationUtils.fromJsonString(serviceParam, RunParamBo.class);
        MetadataGenParam data = bo.getData();
        String sysEntityNumber = entityNumber();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(sysEntityNumber);
        BaseParam baseParam = data.getBaseParam();
        baseParam.setMetadataNumber(sysEntityNumber);
        baseParam.setMetadataName(dataEntityType.getDisplayName().getLocaleValue());
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(sysEntityNumber);
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        // When no biz unit is found for the form and its biz app, the base parameter gets null.
        baseParam.setBizUnitId(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setAppId(dataEntityType.getAppId());
        String containerNumber = containerNumber();
        // Each field gets the same container number before the hook runs, so a subclass override
        // of fillFieldParam sees it and may change it.
        data.getFieldParamList().forEach(field -> {
            field.setContainerNumber(containerNumber);
            fillFieldParam(field);
        });
        return data;
    }
}
