/*
 * Generates entity metadata from the data part of the run parameter JSON. On success it records
 * the new entity's number, id and version in the operate result and puts the entity number under
 * resultEntityNumber in the current task run context. On failure it throws an HRDBSBizException
 * carrying the generator's throwable and the hrdbs.metadataGenError code, so nothing is recorded.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import java.util.Collections;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

/**
 * @desc  干部档案任免履历附属页签增加子任免打标字段元数据生成插件
 */
public class SIHCAppRemCollAddFieldOperateServiceImpl extends AbstractOperateService {

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(getRunParamStr());
        generateHandle(metadataGenParam);
    }

    /**
     * 生成实体
     *
     * @param metadataGenParam 实体生成入参
     */
    private void generateHandle(MetadataGenParam metadataGenParam) {
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"));
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        // 补充resultEntityNumber
        TaskRunContext.get().addContextValue(Collections.singletonMap("resultEntityNumber", result.getEntityNumber()));
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        // The JSON is parsed into RunParamBo, and only its data part is passed on, without further
        // checks.
        RunParamBo bo = SerializationUtils.fromJsonString(param, RunParamBo.class);
        return bo.getData();
    }
}
