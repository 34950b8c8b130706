/*
 * Generates an extension metadata entity for the cadre roster, taking the template form
 * soebs_rostercadresnaptpl as its parent. buildMetadataGenParam takes the MetadataGenParam from
 * the run parameter JSON and replaces its base settings with values derived from the template. It
 * also uses the modify-cadre-report record named by primaryKey to get the business model name for
 * the display name. On success, doOperate records the entity number, id and version, and publishes
 * the entity number in TaskRunContext under resultEntityNumber. On failure it logs the result and
 * throws.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.domain.extcase.entity.sihc.IModifyCadreReportEntityService;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.OperateResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class SnapCadreRosterEntityGenOperateServiceImpl extends AbstractOperateService {
    private static final Log log = LogFactory.getLog(SnapCadreRosterEntityGenOperateServiceImpl.class);
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService =
            ServiceFactory.getService(IBizUnitEntityService.class);
    private final IModifyCadreReportEntityService modifyCadreReportService =
            kd.hdtc.hrbm.business.common.ServiceFactory.getService(IModifyCadreReportEntityService.class);

    @Override
    protected void doOperate() {
        MetadataGenResult result = dynamicMetadataApplicationService.generate(this.buildMetadataGenParam());
        // On failure nothing is added to the operate result or the context; the result's throwable
        // is wrapped with the hrdbs.metadataGenError code.
        if (!result.isSuccess()) {
            // 日志打印生成data结果
            log.info("SnapCadreRosterEntityGenOperateServiceImpl.doOperate.generate result: {}", result);
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"));
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        // The generated entity number is put into the task run context, so it is available under
        // the key resultEntityNumber.
        TaskRunContext.get().addContextValue(Collections.singletonMap("resultEntityNumber", result.getEntityNumber()));
    }


    private MetadataGenParam buildMetadataGenParam() {
        final Object primaryKey = getRunParamMap().get("primaryKey");
        DynamicObject modifyCadreReportObj = modifyCadreReportService.getModifyCadreReportById(primaryKey);
        // Reads the name of the referenced business model, which is used only to fill the display
        // name below.
        String bizEntityName = modifyCadreReportObj.getString("bizmodel.name");
        final RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        // Field and other settings come from the run parameter JSON as given; only the base
        // parameters are replaced by the fresh BaseParam set just below.
        final MetadataGenParam metadataGenParam = bo.getData();
        final MainEntityType mainType = EntityMetadataCache.getDataEntityType("soebs_rostercadresnaptpl");
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        // String.valueOf turns a missing rosterEntityNumber into the text "null" instead of
        // failing.
        baseParam.setMetadataNumber(String.valueOf(getRunParamMap().get("rosterEntityNumber")));
        // Loads the localized display name pattern under key
        // SnapCadreRosterEntityGenOperateServiceImpl_0 and substitutes bizEntityName for %s.
        baseParam.setMetadataName(ResManager.loadKDString("离退名册关系表-%s", "SnapCadreRosterEntityGenOperateServiceImpl_0", "hdtc-hrbm-business", bizEntityName));

        // The parent is the template form soebs_rostercadresnaptpl (the roster entity may not exist
        // yet). The roster entity takes the template's entity id, model type and business unit.
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(mainType.getName());
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        // Marks the generation as an extension of the parent entity id set above, rather than a
        // standalone entity.
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        // The business unit is null when the template form has none resolved.
        baseParam.setBizUnitId(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        // The app id also comes from the template entity soebs_rostercadresnaptpl.
        baseParam.setAppId(mainType.getAppId());
        return metadataGenParam;
    }

    @Override
    public OperateResultBo rollback(String runParamStr) {
        return null;
    }
}
