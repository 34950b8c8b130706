/*
 * Holds the default text, resource key and resource project of a multilingual enum value, and
 * resolves the localized text through ResManager only when loadKDString is called.
 */
package kd.hdtc.hrbm.business.common.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言桥接：保存文本、资源ID和资源工程，取值时按当前语言加载
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * Looks the text up again on every call, so the result follows the caller's current language.
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
