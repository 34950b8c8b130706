/*
 * Carries the extension case code into logic entity business case validation; the code is fixed at
 * construction.
 */
package kd.hdtc.hrbm.common.pojo;

/**
 * 逻辑实体业务场景校验入参
 */
public class LogicEntityBizCaseValidateParam {

    private final String extCaseStrValue;

    public LogicEntityBizCaseValidateParam(String extCaseStrValue) {
        this.extCaseStrValue = extCaseStrValue;
    }

    public String getExtCaseStrValue() {
        return extCaseStrValue;
    }
}
