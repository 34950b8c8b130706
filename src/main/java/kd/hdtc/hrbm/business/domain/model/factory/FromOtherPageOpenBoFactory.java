/*
 * Chooses the bo that handles a logic entity page opened from another page, keyed by the extension
 * case string. The person bill extension-field case and the two candidate cases have dedicated
 * bos, and every other case falls back to NormalFromOtherPageOpenBo.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.model.bo.IFromOtherPageOpenBo;
import kd.hdtc.hrbm.business.domain.model.bo.other.NormalFromOtherPageOpenBo;
import kd.hdtc.hrbm.business.domain.model.bo.other.PersonBillExtFieldFromOtherPageBo;
import kd.hdtc.hrbm.business.domain.model.bo.other.SinglePersonFromOtherPageBo;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * @description 从其他界面跳转到当前平台
 */
public class FromOtherPageOpenBoFactory {

    /**
     * Both candidate cases share the SinglePersonFromOtherPageBo type; the map stores constructor
     * functions, not instances.
     */
    private static final Map<String, Function<LogicEntityPageSourceParam, IFromOtherPageOpenBo>> FACTORY_MAP =
            ImmutableMap.<String,Function<LogicEntityPageSourceParam, IFromOtherPageOpenBo>>builder()
                    .put(ExtCaseEnum.PERSON_BILL_EXT_FIELD.getStrId(),
                            (Function<LogicEntityPageSourceParam, IFromOtherPageOpenBo>) param -> new PersonBillExtFieldFromOtherPageBo(param)
                    )
                    .put(ExtCaseEnum.CANDIDATE_EXT_FIELD.getStrId(),
                            (Function<LogicEntityPageSourceParam, IFromOtherPageOpenBo>) param -> new SinglePersonFromOtherPageBo(param)
                    )
                    .put(ExtCaseEnum.CANDIDATE_EXT_ENTITY.getStrId(),
                            (Function<LogicEntityPageSourceParam, IFromOtherPageOpenBo>) param -> new SinglePersonFromOtherPageBo(param)
                    )
                    .build();

    /**
     * Unlike FieldTypeConfigFactory, each call builds a new bo around the given param, so two
     * calls never return the same instance.
     */
    public static IFromOtherPageOpenBo generate(LogicEntityPageSourceParam logicEntityPageSourceParam){
        if (FACTORY_MAP.containsKey(logicEntityPageSourceParam.getExtCaseStrValue())){
            return FACTORY_MAP.get(logicEntityPageSourceParam.getExtCaseStrValue()).apply(logicEntityPageSourceParam);
        }
        return new NormalFromOtherPageOpenBo(logicEntityPageSourceParam);
    }

}
