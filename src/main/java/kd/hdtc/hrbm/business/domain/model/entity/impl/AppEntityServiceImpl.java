/*
 * Entity service bound to the hrbm_app entity; all query and save behavior comes from the base
 * class, which gets the entity name through its constructor.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class AppEntityServiceImpl extends AbstractBaseEntityService implements IAppEntityService {

    private static final Log LOG = LogFactory.getLog(AppEntityServiceImpl.class);

    public AppEntityServiceImpl() {
        super("hrbm_app");
    }
}
