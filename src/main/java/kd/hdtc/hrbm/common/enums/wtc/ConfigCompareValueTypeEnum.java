/*
 * Wraps the three compare value type codes as strings, with no lookup from a code back to its
 * constant.
 */
package kd.hdtc.hrbm.common.enums.wtc;

/**
 * 取数条件比较值类型：1 人员参数，2 归属参数，3 固定值
 */
public enum ConfigCompareValueTypeEnum {

    ONE("1"),
    TWO("2"),
    THREE("3");

    private final String valueType;

    ConfigCompareValueTypeEnum(String valueType) {
        this.valueType = valueType;
    }

    public String getValueType() {
        return valueType;
    }
}
