/*
 * Working state for resolving the range of one scene card configuration. It holds three sets of
 * cloud or app ids still to be looked up and two result sets of app and business object ids. All
 * sets are final and created empty, and the getters return them live, so callers fill and read
 * them in place. Only the configuration id is set by the constructor.
 */
package kd.hdtc.hrbm.business.domain.extcase.bo;

import com.google.common.collect.Sets;

import java.util.Set;

public class SceneCardConfigUniversalRangeQueryBo {

    private final Long sceneCardConfigId;
    /**
     * Despite the "List" suffix these are sets, so a repeated id is stored once.
     */
    private final Set<Long> needQueryAppOfCloudIdList = Sets.newHashSetWithExpectedSize(16);
    private final Set<Long> needQueryBizObjOfCloudIdList = Sets.newHashSetWithExpectedSize(16);
    private final Set<Long> needQueryBizObjOfAppIdList = Sets.newHashSetWithExpectedSize(16);

    private final Set<Long> resultBizAppIdSet = Sets.newHashSetWithExpectedSize(16);
    private final Set<Long> resultBizObjIdSet = Sets.newHashSetWithExpectedSize(16);

    public SceneCardConfigUniversalRangeQueryBo(Long sceneCardConfigId) {
        this.sceneCardConfigId = sceneCardConfigId;
    }

    public Long getSceneCardConfigId() {
        return sceneCardConfigId;
    }

    public Set<Long> getNeedQueryAppOfCloudIdList() {
        return needQueryAppOfCloudIdList;
    }

    public Set<Long> getNeedQueryBizObjOfCloudIdList() {
        return needQueryBizObjOfCloudIdList;
    }

    public Set<Long> getNeedQueryBizObjOfAppIdList() {
        return needQueryBizObjOfAppIdList;
    }

    public Set<Long> getResultBizAppIdSet() {
        return resultBizAppIdSet;
    }

    public Set<Long> getResultBizObjIdSet() {
        return resultBizObjIdSet;
    }
}
