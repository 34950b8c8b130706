/*
 * Maps the stored task operation codes "1" to "3" to the metadata, preset data and service
 * operations.
 */
package kd.hdtc.hrbm.common.enums;

import java.util.Arrays;

/**
 * 任务操作类型
 */
public enum TaskOperateTypeEnum {

    METADATA("1"),
    PRESET_DATA("2"),
    SERVICE("3");

    private final String number;

    TaskOperateTypeEnum(String number) {
        this.number = number;
    }

    /**
     * 按编码查找，不存在时返回null
     */
    public static TaskOperateTypeEnum getOperateTypeByNumber(String number) {
        // Any other code, or null, gives null rather than an exception.
        return Arrays.stream(values()).filter(e -> e.number.equals(number)).findFirst().orElse(null);
    }
}
