/*
 * Runs one metadata-generation task step. doOperate parses the step's JSON run parameter into a
 * RunParamBo and passes its MetadataGenParam unchanged to the dynamic metadata service. A failed
 * result becomes an HRDBSBizException that carries the cause. On success it records the generated
 * entity number, id and version in the operate result, then stores the entity number in the shared
 * TaskRunContext under resultEntityNumber, where later steps of the same run, such as
 * PersonEntityRegOperateServiceImpl, read it.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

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
 * 元数据生成操作
 *
 */
public class MetadataGenerateOperateServiceImpl extends AbstractOperateService {
    private static final Log LOG = LogFactory.getLog(MetadataGenerateOperateServiceImpl.class);
    /**
     * Looked up once from ServiceFactory in the constructor and reused for every generate call
     * this instance makes.
     */
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService;

    public MetadataGenerateOperateServiceImpl() {
        dynamicMetadataApplicationService = (IDynamicMetadataApplicationService) ServiceFactory
                .getService(IDynamicMetadataApplicationService.class);
    }

    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(getRunParamStr());
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // The check comes before any recording, so a failed generation writes neither a metadata
        // result nor a context entry.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError",
                "hrdbs.metadataGenError"), new Object[0]);
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(),
                result.getVersionNumber());
        // Steps that read resultEntityNumber depend on this write, so this step has to run before
        // them in the task.
        TaskRunContext.get().addContextValue(Collections.singletonMap("resultEntityNumber",
                result.getEntityNumber()));
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        // The run parameter must be a JSON-serialized RunParamBo whose data is already the
        // complete generation parameter.
        RunParamBo bo = (RunParamBo) SerializationUtils.fromJsonString(param, RunParamBo.class);
        return bo.getData();
    }

    @Override
    public OperateResultBo rollback(String runParamStr) {
        return null;
    }
}
