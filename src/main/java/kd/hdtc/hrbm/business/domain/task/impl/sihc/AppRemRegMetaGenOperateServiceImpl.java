/*
 * Generates metadata from the data part of the run parameters, passed on unchanged. When the
 * service reports failure, it throws with the service's throwable under hrdbs.metadataGenError. On
 * success it records the entity number, id and version in the operate result and stores the entity
 * number as resultEntityNumber in the TaskRunContext.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import java.util.Collections;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.OperateResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

/**
 * @description 根据运行参数生成元数据
 */
public class AppRemRegMetaGenOperateServiceImpl extends AbstractOperateService {
    private static final Log LOG = LogFactory.getLog(AppRemRegMetaGenOperateServiceImpl.class);
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = this.buildMetadataGenParam(getRunParamStr());
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"));
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        TaskRunContext.get().addContextValue(Collections.singletonMap("resultEntityNumber", result.getEntityNumber()));
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        RunParamBo bo = (RunParamBo)SerializationUtils.fromJsonString(param, RunParamBo.class);
        return bo.getData();
    }

    /**
     * Returns null instead of an OperateResultBo; a generated entity is not undone.
     */
    @Override
    public OperateResultBo rollback(String runParamStr) {
        // 无回退实现
        return null;
    }
}
