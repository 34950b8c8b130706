/*
 * Entity service bound to hrbm_cloud; the base class supplies all behavior from the entity name
 * given to its constructor.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.entity.ICloudEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class CloudEntityServiceImpl extends AbstractBaseEntityService implements ICloudEntityService {

    private static final Log LOG = LogFactory.getLog(CloudEntityServiceImpl.class);

    public CloudEntityServiceImpl() {
        super("hrbm_cloud");
    }
}
