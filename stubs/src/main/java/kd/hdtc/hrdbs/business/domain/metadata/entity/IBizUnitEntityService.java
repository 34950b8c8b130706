// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.Optional;

public interface IBizUnitEntityService {
    /** The biz unit a form (by metadata id) is bound to in its app. */
    Optional<String> getMetadataBizUnit(String formId, String bizAppId);
}
