/*
 * Business modelling prompt texts, each resolved to the current language on demand through
 * ResManager under its own resource key.
 */
package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业务建模提示信息
 */
public enum BizModelMsgEnum {

    BASEDATA("基础资料", "BizModelMsgEnum_0"),
    NEWE_BASEDATA("新增基础资料", "BizModelMsgEnum_1"),
    SON_BASEDATA("子基础资料", "BizModelMsgEnum_2"),
    NEWE_SON_BASEDATA("新增子基础资料", "BizModelMsgEnum_3"),
    CURRENT_CLOUD_NOT_APP("当前云下没有可用的应用，请先添加应用。", "BizModelMsgEnum_4"),
    CUR_NUMBER_OCCUPATION_TIP("当前编码正在被占用，请稍后重试。", "BizModelMsgEnum_5"),
    SAVE_FAIL_TIP("保存失败，请稍后重试。", "BizModelMsgEnum_6"),
    NO_FILE_DOWNLOAD("没有可下载的文件。", "BizModelMsgEnum_7");

    private final String text;
    private final String key;

    BizModelMsgEnum(String text, String key) {
        this.text = text;
        this.key = key;
    }

    /**
     * Loads from the hdtc-hrbm-common resource project on every call, passing the Chinese text as
     * the default; each constant's key selects its own entry.
     */
    public String get() {
        return ResManager.loadKDString(text, key, "hdtc-hrbm-common");
    }
}
