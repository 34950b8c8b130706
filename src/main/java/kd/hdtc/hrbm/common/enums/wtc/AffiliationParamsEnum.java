/*
 * Single-constant enum that gives the code of the affiliation date parameter through getCode.
 */
package kd.hdtc.hrbm.common.enums.wtc;

/**
 * 考勤取数归属参数
 */
public enum AffiliationParamsEnum {

    PARAM_AFFILIATION("affiliationdate");

    private final String code;

    AffiliationParamsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
