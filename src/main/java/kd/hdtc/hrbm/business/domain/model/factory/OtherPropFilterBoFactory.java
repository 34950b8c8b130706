/*
 * Picks the extra query filters for a property list from the extension case carried in a
 * LogicEntityPageSourceParam. A static map keyed by the case's string id holds one builder per
 * supported case. generate looks the case up and applies its builder, and any unmapped case gets
 * an object whose filter list is empty. Each returned object is a lambda, so its filter list is
 * built only when it is asked for.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Map;
import java.util.function.Function;

import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.PropUtils;
import kd.hdtc.hrbm.business.domain.model.bo.IOtherPropFilterBo;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 其他属性过滤条件的工厂
 */
public class OtherPropFilterBoFactory {
    /**
     * Immutable and filled once in the static block; three of the four cases share the same filter
     * on the current ISV id.
     */
    private static final Map<String, Function<LogicEntityPageSourceParam, IOtherPropFilterBo>> FACTORY_MAP;
    static {
        // 初始化这个 map
        FACTORY_MAP = ImmutableMap.<String, Function<LogicEntityPageSourceParam, IOtherPropFilterBo>>builder()
            .put(ExtCaseEnum.PERSON_BILL_ADD_ENTRY.getStrId(), OtherPropFilterBoFactory::getPersonBillAddFiler)
            .put(ExtCaseEnum.ORG_BILL_EXT_FIELD.getStrId(), param -> getIsvFilter())
            .put(ExtCaseEnum.HSAS_EMPLOYEE_EXT_FIELD.getStrId(), param -> getIsvFilter())
            .put(ExtCaseEnum.EXT_FIELD.getStrId(), param -> getIsvFilter())
            .build();
    }
    private static IOtherPropFilterBo getIsvFilter() {
        // The ISV id is read each time the filter list is requested, not when this object is
        // created.
        return () -> Lists.newArrayList(new QFilter("isv", "=", ISVService.getISVInfo().getId()));
    }

    private static IOtherPropFilterBo getPersonBillAddFiler(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        // The lambda captures the param, so the field-type filter is built from its data model at
        // request time.
        return () -> Lists.newArrayList(PropUtils.getIncludeFieldTypeFilter(logicEntityPageSourceParam.getDataModel()));
    }

    public static IOtherPropFilterBo generate(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        if (FACTORY_MAP.containsKey(logicEntityPageSourceParam.getExtCaseStrValue())) {
            return FACTORY_MAP.get(logicEntityPageSourceParam.getExtCaseStrValue()).apply(logicEntityPageSourceParam);
        }
        // Unmapped cases add no filters rather than failing.
        return () -> Lists.newArrayList();
    }
}
