/*
 * Names the extension case codes that code refers to, each read as a string through getStrId.
 */
package kd.hdtc.hrbm.common.enums;

/**
 * 扩展场景，id 为扩展场景（hrbm_extcase）的编码
 */
public enum ExtCaseEnum {

    EXT_FIELD("1010_S"),
    ORG_BILL_EXT_FIELD("1020_S"),
    PERSON_BILL_EXT_FIELD("1030_S"),
    PERSON_BILL_ADD_ENTRY("1040_S"),
    HSAS_EMPLOYEE_EXT_FIELD("1060_S"),
    CANDIDATE_EXT_FIELD("1070_S"),
    CANDIDATE_EXT_ENTITY("1080_S"),
    PERSON_ATTACH_EXT_FIELD("1090_S"),
    PERSON_ATTACH_EXT_ENTITY("1100_S");

    /**
     * There is no reverse lookup, so matching a stored code against a constant means calling
     * equals on getStrId.
     */
    private final String id;

    ExtCaseEnum(String id) {
        this.id = id;
    }

    public String getStrId() {
        return id;
    }
}
