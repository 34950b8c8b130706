// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.Map;

public interface IMetadataEntityService {
    /** The design metadata of a number: "entityMetadata" and "formMetadata", each a list of design nodes. */
    Map<String, Object> getDesignMetadata(String number);
}
