/*
 * Maps stored existence-rule codes to the update rule and the delete-then-insert rule.
 */
package kd.hdtc.hrbm.common.enums;

import java.util.Arrays;

/**
 * 操作的数据存在规则（未匹配的编码按跳过处理）
 */
public enum OperateExistRuleEnum {

    EXIST_UPDATE("2"),
    EXIST_DELETE_INSERT("3");

    private final String number;

    OperateExistRuleEnum(String number) {
        this.number = number;
    }

    /**
     * 按编码查找，不存在时返回null
     */
    public static OperateExistRuleEnum getExistRuleByNumber(String number) {
        // Any code other than "2" or "3", such as "1" or null, gives null.
        return Arrays.stream(values()).filter(e -> e.number.equals(number)).findFirst().orElse(null);
    }
}
