/*
 * Immutable pairing of a main permission item, together with the entity object and app it belongs
 * to, and the permission items related to it, each given as a PermRelateEntryBo.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import java.util.List;

/**
 * @Description 权限项BO
 */
public class PermRelateBo {

    // 实体对象ID
    private final String entityObjectId;

    // 应用ID
    private final String appId;

    // 权限项ID
    private final String mainPermItemId;

    // 关联权限项
    private final List<PermRelateEntryBo> relateEntryList;

    public PermRelateBo(String entityObjectId, String appId, String mainPermItemId, List<PermRelateEntryBo> relateEntryList) {
        this.entityObjectId = entityObjectId;
        this.appId = appId;
        this.mainPermItemId = mainPermItemId;
        // The list is kept as passed, so later changes by the caller show through
        // getRelateEntryList.
        this.relateEntryList = relateEntryList;
    }


    public String getEntityObjectId() {
        return entityObjectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getMainPermItemId() {
        return mainPermItemId;
    }

    public List<PermRelateEntryBo> getRelateEntryList() {
        return relateEntryList;
    }
}
