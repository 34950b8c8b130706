/*
 * Picks the field-type configuration bo for a logic entity page based on its extension case
 * string. Six extension cases get a LimitFieldTypeConfigBo, and any other value gets the shared
 * AllFieldTypeConfigBo.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.bo.IFieldTypeConfigBo;
import kd.hdtc.hrbm.business.domain.model.bo.fieldtype.AllFieldTypeConfigBo;
import kd.hdtc.hrbm.business.domain.model.bo.fieldtype.LimitFieldTypeConfigBo;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * @description 字段类型配置bo工厂
 */
public class FieldTypeConfigFactory {

    private static final  Log LOG = LogFactory.getLog(FieldTypeConfigFactory.class);

    /**
     * Each entry holds its own instance, built once when the class loads. generate hands that same
     * instance to every caller with that case, so these bos are shared across calls.
     */
    private static Map<String, IFieldTypeConfigBo> FIELD_TYPE_BO_MAP = ImmutableMap.<String, IFieldTypeConfigBo>builder()
            .put(ExtCaseEnum.PERSON_BILL_EXT_FIELD.getStrId(), new LimitFieldTypeConfigBo())
            .put(ExtCaseEnum.PERSON_BILL_ADD_ENTRY.getStrId(), new LimitFieldTypeConfigBo())
            .put(ExtCaseEnum.PERSON_ATTACH_EXT_FIELD.getStrId(), new LimitFieldTypeConfigBo())
            .put(ExtCaseEnum.PERSON_ATTACH_EXT_ENTITY.getStrId(), new LimitFieldTypeConfigBo())
            .put(ExtCaseEnum.CANDIDATE_EXT_FIELD.getStrId(), new LimitFieldTypeConfigBo())
            .put(ExtCaseEnum.CANDIDATE_EXT_ENTITY.getStrId(), new LimitFieldTypeConfigBo())
            .build();

    private static final IFieldTypeConfigBo DEFAULT_CONFIG_BO = new AllFieldTypeConfigBo();

    public static IFieldTypeConfigBo generate(LogicEntityPageSourceParam logicEntityPageSourceParam){
        // For example, PERSON_BILL_ADD_ENTRY returns its mapped limit bo, while an unlisted case
        // string falls through to DEFAULT_CONFIG_BO.
        if (FIELD_TYPE_BO_MAP.containsKey(logicEntityPageSourceParam.getExtCaseStrValue())){
            return FIELD_TYPE_BO_MAP.get(logicEntityPageSourceParam.getExtCaseStrValue());
        }
        return DEFAULT_CONFIG_BO;
    }

}
