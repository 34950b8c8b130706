/*
 * Holds a single offset constant and cannot be instantiated.
 */
package kd.hdtc.hrbm.common.constant.sihc;

/**
 * 干部任免常量
 */
public final class SIHCAppRemConstants {

    /**
     * 字段追加到单据体时的排序偏移
     */
    public static final int INDEX = 100;

    private SIHCAppRemConstants() {
    }
}
