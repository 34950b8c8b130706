/*
 * Maps stored person entity classification codes to enum constants through a lookup that returns
 * null when nothing matches.
 */
package kd.hdtc.hrbm.common.enums.hr;

import java.util.Arrays;

/**
 * 人员实体分类（hrpi_personentityconf.classify）
 */
public enum HrPiPersonClassifyEnum {

    PERSON_MODEL("1"),
    PER_ATTACHED("2"),
    EMP_ATTACHED("3"),
    DEP_EMP_ATTACHED("4");

    private final String number;

    HrPiPersonClassifyEnum(String number) {
        this.number = number;
    }

    /**
     * 按编码查找，不存在时返回null
     */
    public static HrPiPersonClassifyEnum getPersonClassifyByNumber(String number) {
        // For example, "3" resolves to EMP_ATTACHED, while "5", an empty string or null gives
        // null.
        return Arrays.stream(values()).filter(e -> e.number.equals(number)).findFirst().orElse(null);
    }
}
