/*
 * Returns the bo that applies case-specific handling while a data model is built. Its map has no
 * entries, so generate currently always returns a no-op.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.model.bo.IHandleDataModelBizCaseBo;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * @description 获取动态模型时，处理业务场景不同的剥离动作功能
 */
public class HandleDataModelBizCaseBoFactory {

    private static final Map<String, Function<LogicEntityPageSourceParam, IHandleDataModelBizCaseBo>> FACTORY_MAP =
            ImmutableMap.<String,Function<LogicEntityPageSourceParam, IHandleDataModelBizCaseBo>>builder()
                    .build();

    public static IHandleDataModelBizCaseBo generate(LogicEntityPageSourceParam logicEntityPageSourceParam){
        if (FACTORY_MAP.containsKey(logicEntityPageSourceParam.getExtCaseStrValue())){
            return FACTORY_MAP.get(logicEntityPageSourceParam.getExtCaseStrValue()).apply(logicEntityPageSourceParam);
        }
        // The fallback lambda does nothing, so callers can invoke the result without checking for
        // null.
        return () -> {};
    }

}
