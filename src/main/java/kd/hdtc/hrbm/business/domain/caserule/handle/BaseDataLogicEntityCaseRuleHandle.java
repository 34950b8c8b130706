/*
 * Fills the base metadata parameter for a logic entity that inherits from a template. The model
 * type and parent come from the form metadata of the logic entity's template mapping. The
 * application id is parsed from the logic entity number, and the business unit is read from that
 * application's "_apphome" form metadata. Each missing piece raises an HDTCBizException with a
 * localized message instead of leaving the parameter partly filled.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 基础数据逻辑实体案例规则处理类
 */
public class BaseDataLogicEntityCaseRuleHandle extends LogicEntityCaseRuleHandle {
    private static final Log LOG = LogFactory.getLog(BaseDataLogicEntityCaseRuleHandle.class);

    /**
     * Appended to the application id to get the application home form number, for example "hrbm"
     * becomes "hrbm_apphome".
     */
    private static final String APPHOME = "_apphome";

    @Override
    protected void handleBaseParam(BaseParam baseParam, DynamicObject logicEntityDy) {
        DynamicObject templateMapping = logicEntityDy.getDynamicObject("template");
        if (HRObjectUtils.isEmpty(templateMapping)) {
            throw new HDTCBizException(ResManager.loadKDString("未匹配到继承模版。请查看当前逻辑实体是否存在模版映射。",
                    "LogicEntityCaseRuleHandle_0", "hdtc-hrbm-business", new Object[0]));
        }
        // The value of the mapping's "template.id" is used as the form number to look up.
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(templateMapping.getString("template.id"));
        if (formMetadata == null) {
            throw new HDTCBizException(ResManager.loadKDString("未找到继承模版的表单元数据。请查看当前逻辑实体的模版映射。",
                    "BaseDataLogicEntityCaseRuleHandle_0", "hdtc-hrbm-business", new Object[0]));
        }
        baseParam.setModelType(formMetadata.getModelType());
        // The parent is the template form's entity id, so the generated metadata inherits from the
        // template.
        baseParam.setParentId(formMetadata.getEntityId());
        String appId = getAppId(logicEntityDy.getString("number"));
        baseParam.setAppId(appId);
        // If getAppId returned an empty string, this looks up "_apphome", which is expected to
        // fail and throw below.
        FormMetadata appHomeMetadata = MetadataUtils.getFormMetadataByNumber(appId + APPHOME);
        if (appHomeMetadata == null) {
            throw new HDTCBizException(ResManager.loadKDString("未找到功能分组。请查看当前主逻辑实体是否存在功能分组。",
                    "LogicEntityCaseRuleHandle_1", "hdtc-hrbm-business", new Object[0]));
        }
        Optional<String> metadataBizUnit = bizUnitEntityService.getMetadataBizUnit(appHomeMetadata.getId(),
                appHomeMetadata.getBizappId());
        baseParam.setBizUnitId(metadataBizUnit.orElseThrow(() -> new HDTCBizException(ResManager.loadKDString(
                "未找到功能分组的业务单元。请查看当前功能分组是否配置业务单元。",
                "BaseDataLogicEntityCaseRuleHandle_1", "hdtc-hrbm-business", new Object[0]))));
    }

    private String getAppId(String number) {
        // Splits on "_", trims each part and drops empty parts. "kd_hrbm_workinfo" gives three
        // parts and returns "hrbm", while "hrbm_workinfo" gives two parts and returns "hrbm". Any
        // other number of parts is logged and an empty string is returned.
        List<String> list = Splitter.on("_")
                .trimResults()
                .omitEmptyStrings()
                .splitToList(number);
        if (list.size() == 2) {
            return list.get(0);
        }
        if (list.size() == 3) {
            return list.get(1);
        }
        LOG.info("the number is {}", number);
        return "";
    }
}
