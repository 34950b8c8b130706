/*
 * Parses a task's JSON run parameter into a metadata generation request. Only requests numbered
 * soecadm_appremreg or soecadm_appremcoll go on: they are repointed at the soecadm_appremaffairs
 * form and then generated. doOperate changes one request object in place through
 * appRemAffairsHandle and then passes it to generateHandle. A failed generation throws
 * HRDBSBizException. A success is recorded in the operate result and in TaskRunContext.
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
 * @Description 征集附件加字段
 */
public class SIHCCollAffairsAddFieldOperateServiceImpl extends AbstractOperateService {

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);
    /**
     * Container number given to every field that ends up on the header, whether it started there
     * or was moved from the first entry.
     */
    private static final String APPOINT_FLEX = "appointflex";

    @Override
    protected void doOperate() {
        // 获取动态元数据创建数据对象
        MetadataGenParam metadataGenParam = buildMetadataGenParam(getRunParamStr());
        // The number is checked before appRemAffairsHandle overwrites it with the target form key,
        // so this check must stay ahead of that call. Any other number ends the task with nothing
        // generated or recorded.
        if (!"soecadm_appremreg".equals(metadataGenParam.getBaseParam().getMetadataNumber())
                && !"soecadm_appremcoll".equals(metadataGenParam.getBaseParam().getMetadataNumber())) {
            return;
        }
        // 动态元数据-征集附件-处理逻辑
        appRemAffairsHandle(metadataGenParam);
        // 动态元数据创建
        generateHandle(metadataGenParam);
    }

    /**
     * 动态元数据-征集附件-处理逻辑
     *
     * @param metadataGenParam
     */
    private void appRemAffairsHandle(MetadataGenParam metadataGenParam) {
        // 获取字段定义
        List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();
        // 获取单据体分录
        if (CollectionUtils.isEmpty(fieldParamList)) {
            // Entries are used only when the header field list is empty.
            List<EntryParam> entryParamList = metadataGenParam.getEntryParamList();
            if (CollectionUtils.isNotEmpty(entryParamList)) {
                // Only the first entry is moved; fields of any further entries are dropped when
                // the entry list is replaced below.
                EntryParam entryParam = entryParamList.get(0);
                List<FieldParam> fieldParamListAdd = entryParam.getFieldParamList();
                // 单据体转单据头
                fieldParamListAdd.forEach(fieldParam -> {
                    // Cuts as many trailing characters as "entry" has (five) without checking
                    // them, so TextEntry becomes Text; a type shorter than five characters makes
                    // substring throw.
                    String substring = fieldParam.getType().substring(0, fieldParam.getType().length() - "entry".length());
                    fieldParam.setType(substring);
                    fieldParam.setContainerNumber(APPOINT_FLEX);
                    fieldParam.setEntryParam(null);
                });
                // The entry's own list becomes the header list, and the entry list is emptied so
                // the request carries those fields only once.
                metadataGenParam.setFieldParamList(fieldParamListAdd);
                metadataGenParam.setEntryParamList(new ArrayList<>());
            }
        } else {
            fieldParamList.forEach(fieldParam -> fieldParam.setContainerNumber(APPOINT_FLEX));
        }
        // 初始化创建参数
        BaseParam baseParam = metadataGenParam.getBaseParam();
        // Every accepted request, whatever its original number, now takes its parent, key, name,
        // business unit and model type from this form.
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber("soecadm_appremaffairs");
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setMetadataNumber(formMetadata.getKey());
        baseParam.setMetadataName(formMetadata.getName().toString());
        // When no business unit is found, the Optional gives null instead of failing.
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
        // The generator reports failure in its result rather than throwing. The cause is wrapped
        // here with the hrdbs.metadataGenError code, and nothing is recorded on this path.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        // 结果赋值
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        TaskRunContext.get().addContextValue(Collections.singletonMap("resultEntityNumber", result.getEntityNumber()));
    }

    /**
     * 入参转换
     *
     * @param param
     * @return kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam
     */
    private MetadataGenParam buildMetadataGenParam(String param) {
        // The run parameter is JSON for a RunParamBo whose data member is the whole generation
        // request.
        RunParamBo bo = SerializationUtils.fromJsonString(param, RunParamBo.class);
        return bo.getData();
    }
}
