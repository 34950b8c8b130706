/*
 * Template for operations that generate a new metadata entity in the hom app, based on the model
 * entity named by the modelEntityNumber run parameter. Subclasses choose the new entity number,
 * the parent form and the context keys to publish. doOperate builds the generation parameters,
 * lets fillAttribute extend them and calls the dynamic metadata service. It then records the
 * generated entity in the data result and publishes its number in the shared TaskRunContext under
 * each configured key, so later operations can read it.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public abstract class AbstractOnBrdMetaServiceImpl extends AbstractOperateService {

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = (IDynamicMetadataApplicationService) ServiceFactory.getService(
        IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        String metaEntityNumber = getMetaEntityNumber(modelEntityNumber);
        // Lowercases first, then replaces every "hcf" with "hom", so "HCF_PersonInfo" becomes
        // "hom_personinfo".
        metaEntityNumber = metaEntityNumber.toLowerCase().replace("hcf", "hom");
        MetadataGenParam metadataGenParam = getMetadataGenParam(metaEntityNumber, modelEntityNumber);
        fillAttribute(metadataGenParam);
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        // A failed generation is raised with the service's throwable as cause, and nothing is
        // recorded or published.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        // Number, id and version are read from the service result, not from the number computed
        // above.
        getOperateResultBo().getDataResultBo()
            .addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        String contextKey = getAddContextKey();
        // A null or empty key list means the generated number is not published to the context.
        if (StringUtils.isEmpty(contextKey)) {
            return;
        }
        // Keys are comma-separated: "a,b" maps both a and b to the same generated entity number; a
        // key repeated in the list makes Collectors.toMap throw IllegalStateException.
        String[] keys = contextKey.split(",");
        TaskRunContext.get()
            .addContextValue(
                Arrays.stream(keys).collect(Collectors.toMap(key -> key, key -> result.getEntityNumber())));
    }

    protected abstract String getMetaEntityNumber(String modelEntityNumber);

    protected abstract String getParentFilePage();

    protected abstract String getAddContextKey();

    /**
     * Default business unit id; subclasses may override it.
     */
    protected String getBizUnitId() {
        return "41A5TI4/1UZE";
    }

    /**
     * 是否需要增加字段
     * @return
     */
    protected boolean isAddFields() {
        // Default is false; when a subclass returns true, field and container lists are taken from
        // the run-parameter JSON.
        return false;
    }

    /**
     * 子类可补充元数据生成参数
     *
     * @param metadataGenParam
     */
    protected void fillAttribute(MetadataGenParam metadataGenParam) {
    }

    /**
     * The display name comes from the model entity in the current locale. The parent id and model
     * type come from the subclass's parent form, and the app is always hom.
     */
    private MetadataGenParam getMetadataGenParam(String metaDataNumber, String modelEntityNumber) {
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(modelEntityNumber);
        String metaDataName = mainEntityType.getDisplayName().getLocaleValue();
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        baseParam.setMetadataName(metaDataName);
        baseParam.setMetadataNumber(metaDataNumber);
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(getParentFilePage());
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        baseParam.setBizUnitId(getBizUnitId());
        baseParam.setAppId("hom");
        baseParam.setType(MetadataGenTypeEnum.NORMAL_METADATA);
        baseParam.cancelAutoTableName();

        // 是否需要额外的字段
        if (isAddFields()) {
            // Runs after the base parameters are set, so addFields only contributes the field and
            // container lists.
            addFields(metadataGenParam);
        }
        return metadataGenParam;
    }

    private void addFields(MetadataGenParam metadataGenParam) {
        // The whole run-parameter string is parsed as a RunParamBo, and its data's lists replace
        // any lists already on metadataGenParam.
        RunParamBo bo = (RunParamBo) SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        MetadataGenParam param = bo.getData();
        metadataGenParam.setFieldParamList(param.getFieldParamList());
        metadataGenParam.setContainerParamList(param.getContainerParamList());
    }

}
