/*
 * Generates a logical-entity number by choosing one of two strategies from the source parameter's
 * extension case. In the person-bill add-entry case it builds the number from the main and sub
 * logical entities named in the custom parameter map. Every other case delegates to the
 * logical-entity domain service. The constructor captures the domain service, the source parameter
 * and its custom map, and generate reads them later.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

public class LogicEntityNumberGenerateBo {

    private ILogicEntityDomainService iLogicEntityDomainService;

    private static final Set<String> PERSON_BILL_CASE_SET = ImmutableSet.of(
            ExtCaseEnum.PERSON_BILL_ADD_ENTRY.getStrId()
    );

    private enum TYPE {
        PERSON_BILL, NORMAL
    }

    /**
     * This is an instance field rather than a static one because the lambdas call instance methods
     * that read this object's parameters.
     */
    private Map<TYPE, Supplier<String>> TYPE_MAP = ImmutableMap.of(
            TYPE.NORMAL, () -> generateNormalNumber(),
            TYPE.PERSON_BILL, () -> generatePersonBillNumber()
    );

    private LogicEntityPageSourceParam logicEntityPageSourceParam;

    private Map<String, Object> customParamMap;

    /**
     * For a sub entity numbered "a_b_emp", location "1" gives the entry key "entry_b_emp" and
     * location "2" gives "entry_a_emp". Any other location leaves the key as "entry". The result
     * is the main entity's number, a dot, then that key.
     */
    private String generatePersonBillNumber() {
        String entryKey = "entry";
        DynamicObject subLogicEntity = this.iLogicEntityDomainService.getLogicEntityInfoById(customParamMap.get("sublogicentity"));
        String location = (String) customParamMap.get("location");
        String subLogicEntityNumber = subLogicEntity.getString("number");
        // Takes the text after the last underscore. If there is no underscore, lastIndexOf returns
        // -1 and the whole number is kept.
        String relLogicEntityNumber = subLogicEntityNumber.substring(subLogicEntityNumber.lastIndexOf("_") + 1);
        if ("1".equals(location)) {
            entryKey = entryKey + "_b_" + relLogicEntityNumber;
        } else if ("2".equals(location)) {
            entryKey = entryKey + "_a_" + relLogicEntityNumber;
        }
        DynamicObject mainLogicEntity = this.iLogicEntityDomainService.getLogicEntityInfoById(customParamMap.get("mainentity"));
        return mainLogicEntity.get("number") + "." + entryKey;
    }

    private String generateNormalNumber() {
        return this.iLogicEntityDomainService.getLogicEntityNumber(this.logicEntityPageSourceParam.getMainEntityId(), this.logicEntityPageSourceParam.getOpenType(),
                this.logicEntityPageSourceParam.getNodeId());
    }

    public LogicEntityNumberGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        this.iLogicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
        this.logicEntityPageSourceParam = logicEntityPageSourceParam;
        this.customParamMap = logicEntityPageSourceParam.getCustomParamMap();
    }

    public String generate() {
        return this.TYPE_MAP.get(this.judgeType()).get();
    }

    private TYPE judgeType() {
        String extCaseStrValue = this.logicEntityPageSourceParam.getExtCaseStrValue();
        if (PERSON_BILL_CASE_SET.contains(extCaseStrValue)) {
            return TYPE.PERSON_BILL;
        }
        return TYPE.NORMAL;
    }

}
