/*
 * Returns the business-case validation bo for a logic entity, keyed by extension case string. The
 * map is empty, so every call gets the fallback.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.model.bo.ILogicEntityBizCaseValidateBo;
import kd.hdtc.hrbm.common.pojo.LogicEntityBizCaseValidateParam;
import kd.hdtc.hrbm.common.pojo.LogicEntityValidatorResult;

/**
 * @description bo构建工厂
 */
public class LogicEntityBizCaseValidateBoFactory {

    private static final Map<String, Function<LogicEntityBizCaseValidateParam, ILogicEntityBizCaseValidateBo>> FACTORY_MAP =
            ImmutableMap.<String,Function<LogicEntityBizCaseValidateParam, ILogicEntityBizCaseValidateBo>>builder()
                    .build();

    public static ILogicEntityBizCaseValidateBo generate(LogicEntityBizCaseValidateParam logicEntityBizCaseValidateParam){
        if (FACTORY_MAP.containsKey(logicEntityBizCaseValidateParam.getExtCaseStrValue())){
            return FACTORY_MAP.get(logicEntityBizCaseValidateParam.getExtCaseStrValue()).apply(logicEntityBizCaseValidateParam);
        }
        // The fallback builds a new LogicEntityValidatorResult each time it is invoked, so results
        // are never shared between validations.
        return () -> new LogicEntityValidatorResult();
    }

}
