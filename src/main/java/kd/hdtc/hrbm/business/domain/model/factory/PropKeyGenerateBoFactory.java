/*
 * Chooses how property keys are generated for a logic entity page from the extension case in
 * LogicEntityPageSourceParam. The person-bill add-entry case maps to
 * PersonEntryImportPropKeyGenerateBo. The person-bill extension field case and both candidate
 * cases map to PersonBillImportPropKeyGenerateBo. Each of these is built from the param by a
 * constructor reference. Any other case gets a lambda that creates a NormalPropKeyGenerateBo for
 * that param on each call and delegates to its generate.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.bo.prop.IPropKeyGenerateBo;
import kd.hdtc.hrbm.business.domain.model.bo.prop.NormalPropKeyGenerateBo;
import kd.hdtc.hrbm.business.domain.model.bo.prop.PersonBillImportPropKeyGenerateBo;
import kd.hdtc.hrbm.business.domain.model.bo.prop.PersonEntryImportPropKeyGenerateBo;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 属性 key 生成工厂
 */
public class PropKeyGenerateBoFactory {

    private static final Log LOG = LogFactory.getLog(PropKeyGenerateBoFactory.class);

    /**
     * Keys are ExtCaseEnum string ids, and the map cannot change after the static block.
     */
    private static final Map<String, Function<LogicEntityPageSourceParam, IPropKeyGenerateBo>> PROP_KEY_GENERATE_BO_MAP;
    static {
        PROP_KEY_GENERATE_BO_MAP = ImmutableMap.<String, Function<LogicEntityPageSourceParam, IPropKeyGenerateBo>>builder()
            // 人员异动新增 entry
            .put(ExtCaseEnum.PERSON_BILL_ADD_ENTRY.getStrId(),
                (Function<LogicEntityPageSourceParam, IPropKeyGenerateBo>) PersonEntryImportPropKeyGenerateBo::new)
            // 人员异动扩展字段
            .put(ExtCaseEnum.PERSON_BILL_EXT_FIELD.getStrId(),
                (Function<LogicEntityPageSourceParam, IPropKeyGenerateBo>) PersonBillImportPropKeyGenerateBo::new)
            // 应聘扩展实体
            .put(ExtCaseEnum.CANDIDATE_EXT_ENTITY.getStrId(),
                (Function<LogicEntityPageSourceParam, IPropKeyGenerateBo>) PersonBillImportPropKeyGenerateBo::new)
            // 应聘扩展实体字段
            .put(ExtCaseEnum.CANDIDATE_EXT_FIELD.getStrId(),
                (Function<LogicEntityPageSourceParam, IPropKeyGenerateBo>) PersonBillImportPropKeyGenerateBo::new)
            .build();
    }


    public static IPropKeyGenerateBo generate(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        // The case is looked up by the same string-id form that the keys use.
        if (PROP_KEY_GENERATE_BO_MAP.containsKey(logicEntityPageSourceParam.getExtCaseStrValue())) {
            return PROP_KEY_GENERATE_BO_MAP.get(logicEntityPageSourceParam.getExtCaseStrValue())
                .apply(logicEntityPageSourceParam);
        }
        // Because a new NormalPropKeyGenerateBo is made on every call, no state carries over
        // between calls; size, location and importProp pass through unchanged.
        return (size, location, importProp) ->
                new NormalPropKeyGenerateBo(logicEntityPageSourceParam)
                        .generate(size, location, importProp);
    }
}
