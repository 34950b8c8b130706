/*
 * Holds the permission item ids linked to the card view, as a one-element list that cannot be
 * modified.
 */
package kd.hdtc.hrbm.common.constant;

import java.util.Collections;
import java.util.List;

/**
 * 人员档案工具常量
 */
public final class PersonFileToolConstants {

    /**
     * 卡片视图关联的权限项
     */
    public static final List<String> CARD_PERM_ID_LIST = Collections.singletonList("QXX0001");

    private PersonFileToolConstants() {
    }
}
