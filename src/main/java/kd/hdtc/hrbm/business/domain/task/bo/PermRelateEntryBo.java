/*
 * Immutable value naming one related permission item by entity object ID, app ID and permission
 * item ID, and PermRelateBo holds a list of these under a main item.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

/**
 * @Description 权限关联项BO
 */
public class PermRelateEntryBo {

    // 实体对象ID
    private final String entityObjectId;

    // 应用ID
    private final String appId;

    // 权限项ID
    private final String permItemId;

    public PermRelateEntryBo(String entityObjectId, String appId, String permItemId) {
        this.entityObjectId = entityObjectId;
        this.appId = appId;
        this.permItemId = permItemId;
    }

    public String getEntityObjectId() {
        return entityObjectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPermItemId() {
        return permItemId;
    }
}
