/*
 * Generates metadata on top of the soecadm_apprem form. doOperate first reads the run parameters'
 * data into a MetadataGenParam. appRemHandle then moves the fields into the positioninfoflex
 * container and points the base parameters at soecadm_apprem. generateHandle runs the generation
 * service last and records its result. appRemHandle must run before generateHandle, because
 * generation uses the reshaped parameters.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.util.CollectionUtils;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 基于 soecadm_apprem 生成元数据，字段放入 positioninfoflex 容器
 */
public class AppRemMetaGenOperateServiceImpl extends AbstractOperateService {
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);
    private static final String POSITION_INFO_FLEX = "positioninfoflex";

    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = this.buildMetadataGenParam(getRunParamStr());
        this.appRemHandle(metadataGenParam);
        this.generateHandle(metadataGenParam);
    }


    private void appRemHandle(MetadataGenParam metadataGenParam) {
        List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();
        // With no top-level fields, only the first entry's fields are used; they become top-level
        // fields.
        if (CollectionUtils.isEmpty(fieldParamList)) {
            List<EntryParam> entryParamList = metadataGenParam.getEntryParamList();
            if (CollectionUtils.isNotEmpty(entryParamList)) {
                EntryParam entryParam = entryParamList.get(0);
                List<FieldParam> fieldParamListAdd = entryParam.getFieldParamList();
                fieldParamListAdd.forEach(
                        fieldParam -> {
                            // Removes the last five characters, the length of "entry", so a type
                            // like "textentry" becomes "text". The suffix is not checked, and a
                            // type shorter than five characters throws
                            // StringIndexOutOfBoundsException.
                            String substring = fieldParam.getType().substring(0, fieldParam.getType().length() - "entry".length());
                            fieldParam.setType(substring);
                            fieldParam.setContainerNumber(POSITION_INFO_FLEX);
                            fieldParam.setEntryParam(null);
                        }
                );
                metadataGenParam.setFieldParamList(fieldParamListAdd);
                // Every entry is discarded here, including any after the first, so no entry table
                // is generated.
                metadataGenParam.setEntryParamList(new ArrayList<>());
            }
        } else {
            // When top-level fields exist, the entry list is left as it was and only the container
            // is set.
            fieldParamList.forEach(fieldParam -> fieldParam.setContainerNumber(POSITION_INFO_FLEX));
        }
        // Whatever the run parameters held, the parent id, number, name, business unit and model
        // type are overwritten with soecadm_apprem's values.
        BaseParam baseParam = metadataGenParam.getBaseParam();
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber("soecadm_apprem");
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setMetadataNumber(formMetadata.getKey());
        baseParam.setMetadataName(formMetadata.getName().toString());
        // Becomes null when no business unit is found for the form.
        baseParam.setBizUnitId(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setModelType(formMetadata.getModelType());
    }

    private void generateHandle(MetadataGenParam metadataGenParam) {
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // On failure the service's throwable is wrapped under hrdbs.metadataGenError, and nothing
        // is added to the result.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"));
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        // Puts the generated entity number into the current TaskRunContext under the key
        // resultEntityNumber.
        TaskRunContext.get().addContextValue(Collections.singletonMap("resultEntityNumber", result.getEntityNumber()));
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        RunParamBo bo = (RunParamBo)SerializationUtils.fromJsonString(param, RunParamBo.class);
        // Reads the data part of the run parameters, not sourceData.
        return bo.getData();
    }
}
