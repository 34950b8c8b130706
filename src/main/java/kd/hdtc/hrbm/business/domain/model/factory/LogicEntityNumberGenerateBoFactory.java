/*
 * Selects how a logic entity number is generated, based on the page's extension case.
 * PERSON_BILL_ADD_ENTRY uses PersonBillEntryLogicEntityNumberGenerateBo, and every other case uses
 * NormalLogicEntityNumberGenerateBo.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.bo.ILogicEntityNumberGenerateBo;
import kd.hdtc.hrbm.business.domain.model.bo.logicentity.NormalLogicEntityNumberGenerateBo;
import kd.hdtc.hrbm.business.domain.model.bo.logicentity.PersonBillEntryLogicEntityNumberGenerateBo;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 逻辑实体编码生成bo工厂
 */
public class LogicEntityNumberGenerateBoFactory {

    private static final  Log LOG = LogFactory.getLog(LogicEntityNumberGenerateBoFactory.class);


    /**
     * Only one case is registered; adding an entry here routes that case to a different generator
     * without changing generate.
     */
    private final static Map<String, Function<LogicEntityPageSourceParam, ILogicEntityNumberGenerateBo>> SERVICE_MAP = ImmutableMap.<String, Function<LogicEntityPageSourceParam, ILogicEntityNumberGenerateBo>>builder()
                .put(ExtCaseEnum.PERSON_BILL_ADD_ENTRY.getStrId(), (Function<LogicEntityPageSourceParam, ILogicEntityNumberGenerateBo>) param -> new PersonBillEntryLogicEntityNumberGenerateBo(param))
                .build();

    public static ILogicEntityNumberGenerateBo generate(LogicEntityPageSourceParam param) {
        if (SERVICE_MAP.containsKey(param.getExtCaseStrValue())){
            return SERVICE_MAP.get(param.getExtCaseStrValue()).apply(param);
        }
        // Both branches build a fresh bo around the given param on every call.
        return new NormalLogicEntityNumberGenerateBo(param);
    }

}
