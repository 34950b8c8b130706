/*
 * Binds the generic entity service to the hrbm_baseconfig entity, which
 * BaseConfigDomainServiceImpl queries for its key/value settings.
 */
package kd.hdtc.hrbm.business.domain.baseconfig.entity.impl;

import kd.hdtc.hrbm.business.domain.baseconfig.entity.IBaseConfigEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class BaseConfigEntityServiceImpl extends AbstractBaseEntityService implements IBaseConfigEntityService {
    public BaseConfigEntityServiceImpl() {
        super("hrbm_baseconfig");
    }
}
