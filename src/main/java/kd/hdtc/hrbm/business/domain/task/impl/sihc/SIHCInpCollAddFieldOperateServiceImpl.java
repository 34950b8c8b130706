/*
 * Parses a task's JSON run parameter into a metadata generation request and changes its header
 * fields into fields of one entry on the soecadm_inputcoll form. The request is set up as an entry
 * extension, and then generated. inputCollHandle rewrites base settings, field types, containers
 * and indexes in place. generateHandle then submits the request and records the result in the
 * operate result and in TaskRunContext. A failed generation throws HRDBSBizException.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.common.constant.sihc.SIHCAppRemConstants;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class SIHCInpCollAddFieldOperateServiceImpl extends AbstractOperateService {

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private final IBizUnitEntityService bizUnitEntityService = ServiceFactory.getService(IBizUnitEntityService.class);

    @Override
    protected void doOperate() {
        MetadataGenParam metadataGenParam = buildMetadataGenParam(getRunParamStr());
        // 初始化入库征集动态元数据创建参数
        inputCollHandle(metadataGenParam);
        // 动态元数据创建
        generateHandle(metadataGenParam);
    }

    /**
     * 初始化入库征集动态元数据创建参数
     *
     * @param metadataGenParam
     */
    private void inputCollHandle(MetadataGenParam metadataGenParam) {
        // 初始化创建参数
        BaseParam baseParam = metadataGenParam.getBaseParam();
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber("soecadm_inputcoll");
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setMetadataNumber(formMetadata.getKey());
        baseParam.setMetadataName(formMetadata.getName().toString());
        // A missing business unit leaves the id null rather than stopping the task.
        baseParam.setBizUnitId(bizUnitEntityService.getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setModelType(formMetadata.getModelType());
        // 单据体附加类型
        baseParam.setType(MetadataGenTypeEnum.EXTEND_ENTRY_METADATA);
        EntryParam entryParam = new EntryParam();
        // The entry is addressed by key entryentity inside the advconchildpanelap container; each
        // moved field names that key as its container.
        entryParam.setContainerNumber("advconchildpanelap");
        entryParam.setType("EntryEntity");
        entryParam.setEntryKey("entryentity");
        // 字段转为单据体字段，追加到单据体上，并按固定偏移调整排序
        metadataGenParam.getFieldParamList().forEach(fieldParam -> {
            // Appends Entry to each type, so Text becomes TextEntry. This is the reverse of the
            // suffix cut made when entry fields are moved back to a header.
            fieldParam.setType(fieldParam.getType().concat("Entry"));
            fieldParam.setContainerNumber("entryentity");
            // Shifts each index by a fixed offset, so a field at index 2 lands at
            // SIHCAppRemConstants.INDEX + 2 and keeps its relative order after any existing entry
            // columns.
            fieldParam.setIndex(SIHCAppRemConstants.INDEX + fieldParam.getIndex());
        });
        // The same list object moves into the entry, and the header list is replaced with an empty
        // one so no field is generated on both. The entry list is immutable, so later code cannot
        // add to it.
        entryParam.setFieldParamList(metadataGenParam.getFieldParamList());
        metadataGenParam.setEntryParamList(ImmutableList.of(entryParam));
        metadataGenParam.setFieldParamList(new ArrayList<>());
    }

    /**
     * 动态元数据创建
     *
     * @param metadataGenParam
     */
    private void generateHandle(MetadataGenParam metadataGenParam) {
        // 动态元数据创建
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // The generator signals failure in its result, so the cause is wrapped here with the
        // hrdbs.metadataGenError code and no message arguments.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        // 结果赋值
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        // Stores the generated entity number under resultEntityNumber for later steps of the task.
        TaskRunContext.get().addContextValue(Collections.singletonMap("resultEntityNumber", result.getEntityNumber()));
    }

    private MetadataGenParam buildMetadataGenParam(String param) {
        // The JSON is read as a RunParamBo, and its data member is the request.
        RunParamBo bo = SerializationUtils.fromJsonString(param, RunParamBo.class);
        return bo.getData();
    }
}
