/*
 * Maps stored person entity history type codes to a time-based constant and a non-time-based
 * constant.
 */
package kd.hdtc.hrbm.common.enums.hr;

import java.util.Arrays;

/**
 * 人员实体历史类型（hrpi_personentityconf.historytype）
 */
public enum HrPiPersonHisTypeEnum {

    TIME("1"),
    NON_TIME("2");

    private final String number;

    HrPiPersonHisTypeEnum(String number) {
        this.number = number;
    }

    /**
     * 按编码查找，不存在时返回null
     */
    public static HrPiPersonHisTypeEnum getHisTypeByNumber(String number) {
        // "1" gives TIME and "2" gives NON_TIME; anything else, including null, gives null.
        return Arrays.stream(values()).filter(e -> e.number.equals(number)).findFirst().orElse(null);
    }
}
