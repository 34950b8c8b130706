/*
 * Picks the business handling that runs when a logic entity is saved, keyed by extension case
 * string. The person bill add-entry and extension-field cases get PersonInfoAttachSaveBizHandleBo,
 * and other cases get a handler that does nothing.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.model.bo.ILogicEntitySaveBizHandleBo;
import kd.hdtc.hrbm.business.domain.model.bo.logicentityop.PersonInfoAttachSaveBizHandleBo;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntitySaveBizHandleBoParam;

/**
 * @description 逻辑实体保存动作业务处理工厂
 */
public class LogicEntitySaveBizHandleBoFactory {

    /**
     * Both person bill cases map to the same bo type, and each call builds a new instance with the
     * save param.
     */
    private static final Map<String, Function<LogicEntitySaveBizHandleBoParam, ILogicEntitySaveBizHandleBo>> FACTORY_MAP = ImmutableMap.<String,Function<LogicEntitySaveBizHandleBoParam, ILogicEntitySaveBizHandleBo>>builder()
            .put(ExtCaseEnum.PERSON_BILL_ADD_ENTRY.getStrId(), (Function<LogicEntitySaveBizHandleBoParam, ILogicEntitySaveBizHandleBo>) bizHandleBoParam -> new PersonInfoAttachSaveBizHandleBo(bizHandleBoParam))
            .put(ExtCaseEnum.PERSON_BILL_EXT_FIELD.getStrId(), (Function<LogicEntitySaveBizHandleBoParam, ILogicEntitySaveBizHandleBo>) bizHandleBoParam -> new PersonInfoAttachSaveBizHandleBo(bizHandleBoParam))
        .build();

    public static ILogicEntitySaveBizHandleBo generate(LogicEntitySaveBizHandleBoParam logicEntitySaveBizHandleBoParam){
        if (FACTORY_MAP.containsKey(logicEntitySaveBizHandleBoParam.getExtCaseStrValue())){
            return FACTORY_MAP.get(logicEntitySaveBizHandleBoParam.getExtCaseStrValue()).apply(logicEntitySaveBizHandleBoParam);
        }
        // Unlisted cases get a no-op lambda, so callers can always run the result without a null
        // check.
        return () -> {};
    }

}
