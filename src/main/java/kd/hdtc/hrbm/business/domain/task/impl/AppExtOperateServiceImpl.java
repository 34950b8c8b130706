/*
 * Gets or creates the extension app for the app id in the run parameters. It records that app as
 * APP metadata in the operate result and puts it in the task run context under "extAppNumber", so
 * later tasks in the same run can read it.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.common.enums.MetadataTypeEnum;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;

/**
 * 应用实现类
 */
public class AppExtOperateServiceImpl extends AbstractOperateService {
    private static final Log LOG = LogFactory.getLog(AppExtOperateServiceImpl.class);

    private final IDynamicMetadataApplicationService iDynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    /**
     * 业务动作(获取或创建扩展应用)
     */
    @Override
    protected void doOperate() {
        // The app id comes from the run parameters under the key "appId".
        String appId = getRunParamStrByKey("appId");
        // 预置扩展应用id
        String sysExtAppId = this.iDynamicMetadataApplicationService.getOrCreateExtIsvAppId(appId);

        // 加入业务结果
        getOperateResultBo().getDataResultBo().addMetadataResultBo(sysExtAppId, null, null, MetadataTypeEnum.APP);

        // 加入task上下文中，用于跨任务数据传递
        TaskRunContext.get().addContextValue(Collections.singletonMap("extAppNumber", sysExtAppId));
    }
}
