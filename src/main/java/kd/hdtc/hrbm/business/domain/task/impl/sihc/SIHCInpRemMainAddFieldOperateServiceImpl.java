/*
 * Parses a task's JSON run parameter into a metadata generation request, repoints its base
 * settings at the soecadm_inpremmain form, and generates it. Only the base parameter is changed;
 * fields and entries pass through as given. doOperate must call inpRemMainHandle before
 * generateHandle, since generation uses the rewritten base parameter. A failed generation throws
 * HRDBSBizException. A success is recorded in the operate result and in TaskRunContext.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import java.util.Collections;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * @Description 入库离职
 */
public class SIHCInpRemMainAddFieldOperateServiceImpl extends AbstractOperateService {

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);

    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(getRunParamStr());
        // 初始化入库离职动态元数据创建参数
        inpRemMainHandle(metadataGenParam);
        // 动态元数据创建
        generateHandle(metadataGenParam);
    }

    /**
     * 初始化入库离职动态元数据创建参数
     *
     * @param metadataGenParam
     */
    private void inpRemMainHandle(MetadataGenParam metadataGenParam) {
        // 初始化创建参数
        BaseParam baseParam = metadataGenParam.getBaseParam();
        // Whatever the request named, its parent entity id, key, name and model type are replaced
        // with this form's values.
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber("soecadm_inpremmain");
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setMetadataNumber(formMetadata.getKey());
        baseParam.setMetadataName(formMetadata.getName().toString());
        // When the form has no business unit, the Optional yields null and generation still goes
        // ahead.
        baseParam.setBizUnitId(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setModelType(formMetadata.getModelType());
    }

    /**
     * 动态元数据创建
     *
     * @param metadataGenParam
     */
    private void generateHandle(MetadataGenParam metadataGenParam) {
        // 动态元数据创建
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // Failure is returned in the result rather than thrown, so the cause is rethrown with the
        // hrdbs.metadataGenError code and nothing is recorded.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        // 结果赋值
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        // Puts the generated entity number in the task context under resultEntityNumber for later
        // steps of the same task.
        TaskRunContext.get().addContextValue(Collections.singletonMap("resultEntityNumber", result.getEntityNumber()));
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        // The JSON must match RunParamBo; its data member holds the whole request.
        RunParamBo bo = SerializationUtils.fromJsonString(param, RunParamBo.class);
        return bo.getData();
    }
}
