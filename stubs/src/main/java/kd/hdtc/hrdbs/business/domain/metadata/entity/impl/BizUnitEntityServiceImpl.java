// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.Optional;

import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;

public class BizUnitEntityServiceImpl implements IBizUnitEntityService {
    /** The "bizUnitId" of the registered form, when the form belongs to that app. */
    @Override
    public Optional<String> getMetadataBizUnit(String formId, String bizAppId) {
        MetadataDao.Registered registered = MetadataDao.registered(MetadataDao.getNumberById(formId));
        if (registered == null || bizAppId != null && !bizAppId.equals(registered.form.getBizappId())) {
            return Optional.empty();
        }
        return Optional.ofNullable(registered.spec.getString("bizUnitId"));
    }
}
