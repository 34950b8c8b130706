/*
 * Lists the person parameter codes available to retrieval conditions, each read through getCode,
 * with no reverse lookup.
 */
package kd.hdtc.hrbm.common.enums.wtc;

/**
 * 考勤取数人员参数
 */
public enum PersonParamsEnum {

    PARAM_PERSON("person"),
    PARAM_EMPLOYEE("employee"),
    PARAM_ORG_PERSON("orgperson");

    private final String code;

    PersonParamsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
