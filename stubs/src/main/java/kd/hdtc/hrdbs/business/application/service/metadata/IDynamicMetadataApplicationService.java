// Stand-in for the base module.
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public interface IDynamicMetadataApplicationService {
    /** Generates (registers) the entity and form the param describes; failures come back in the result. */
    MetadataGenResult generate(MetadataGenParam param);

    /** The id of the current ISV's extension app of an app (by id or number), created when missing. */
    String getOrCreateExtIsvAppId(String appId);
}
