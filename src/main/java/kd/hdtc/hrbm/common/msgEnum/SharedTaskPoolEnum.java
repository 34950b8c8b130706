/*
 * Shared task pool prompt texts, resolved on each call through ResManager by key from the
 * hdtc-hrbm-common project, with the Chinese text as the default.
 */
package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 共享任务池提示信息
 */
public enum SharedTaskPoolEnum {

    BILL_ID("单据ID", "SharedTaskPoolEnum_0");

    private final String text;
    private final String key;

    SharedTaskPoolEnum(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String get() {
        return ResManager.loadKDString(text, key, "hdtc-hrbm-common");
    }
}
