/*
 * Declares producers of preset-data strings for an id and app id: the export string, a metadata
 * rollback string, an entry-only rollback string that takes a map of deleted properties, and a
 * full rollback string.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.Map;

public interface IMetaDataPresetDataDomainService {
    /**
     * 获取导出预置数据 此处不需要获取 meta
     */
    String getPresetDataString(String id, String bizModelAppId);

    String getMetaRollbackContentString(String id, String bizModelAppId);

    /**
     * 回退数据融合和下载是两个方法，所以单独拆分出去，减少代码冗余
     */
    String getPresetDataRollbackStringOnlyEntry(String id, String bizModelAppId, Map<String, String> delPropsMap);


    /**
     * 获取预制数据回退码，用来复制剪贴板上，便于用户复制自己的预制数据
     */
    String getPresetDataRollbackString(String logicEntityId, String bizModelAppId);
}
