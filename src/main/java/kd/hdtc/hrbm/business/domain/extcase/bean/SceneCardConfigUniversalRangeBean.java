/*
 * Carries the cloud, application and business object id sets that make up the range of one scene
 * card configuration. The one-argument constructor keeps three empty hash sets for callers to fill
 * through the getters, which return the live sets. The four-argument constructor replaces them
 * with the sets passed in, kept by reference, so a null argument makes that getter return null.
 */
package kd.hdtc.hrbm.business.domain.extcase.bean;

import com.google.common.collect.Sets;

import java.util.Set;

public class SceneCardConfigUniversalRangeBean {
    public SceneCardConfigUniversalRangeBean(Long sceneCardConfigId) {
        this.sceneCardConfigId = sceneCardConfigId;
    }

    public SceneCardConfigUniversalRangeBean(Long sceneCardConfigId, Set<Long> bizCloudIdSet, Set<Long> bizAppIdSet, Set<Long> bizObjIdSet) {
        this.sceneCardConfigId = sceneCardConfigId;
        this.bizCloudIdSet = bizCloudIdSet;
        this.bizAppIdSet = bizAppIdSet;
        this.bizObjIdSet = bizObjIdSet;
    }

    private Long sceneCardConfigId;

    /**
     * Sized for 16 elements up front; these initial instances survive only under the one-argument
     * constructor.
     */
    private Set<Long> bizCloudIdSet = Sets.newHashSetWithExpectedSize(16);
    private Set<Long> bizAppIdSet = Sets.newHashSetWithExpectedSize(16);
    private Set<Long> bizObjIdSet = Sets.newHashSetWithExpectedSize(16);

    public Set<Long> getBizCloudIdSet() {
        return bizCloudIdSet;
    }

    public Set<Long> getBizAppIdSet() {
        return bizAppIdSet;
    }

    public Set<Long> getBizObjIdSet() {
        return bizObjIdSet;
    }

    public Long getSceneCardConfigId() {
        return sceneCardConfigId;
    }
}
