/*
 * Gives each business model level its entity number and level number, and provides a reverse
 * lookup from a level to its constant.
 */
package kd.hdtc.hrbm.common.enums;

import java.util.Arrays;

/**
 * 业务模型类型：云 > 应用 > 业务对象 > 逻辑实体，type 为对应实体编码
 */
public enum BizModelTypeEnum {

    CLOUD("hrbm_cloud", 1),
    APP("hrbm_app", 2),
    BIZ_OBJ("hrbm_bizobj", 3),
    LOGIC_ENTITY("hrbm_logicentity", 4);

    private final String type;
    private final int level;

    BizModelTypeEnum(String type, int level) {
        this.type = type;
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    /**
     * 按层级查找，不存在时返回null
     */
    public static BizModelTypeEnum getBizModelTypeByLevel(int level) {
        // Scans the four constants in order. For example, level 3 gives BIZ_OBJ, while 0 or 5
        // gives null, so callers must check for null.
        return Arrays.stream(values()).filter(e -> e.level == level).findFirst().orElse(null);
    }
}
