/*
 * Holds the operator text for each condition comparison; IN uses the lowercase word rather than a
 * symbol.
 */
package kd.hdtc.hrbm.common.enums.wtc;

/**
 * 取数条件比较符
 */
public enum RuleOperatorEnum {

    EQUAL("="),
    LESS_OR_EQUAL("<="),
    GREATER_OR_EQUAL(">="),
    IN("in");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
