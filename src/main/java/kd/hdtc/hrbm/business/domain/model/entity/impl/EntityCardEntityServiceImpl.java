/*
 * Entity service bound to hrbm_entitycardentry, with no methods of its own; the base class handles
 * queries and saves for that entity name.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.entity.IEntityCardEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class EntityCardEntityServiceImpl extends AbstractBaseEntityService implements IEntityCardEntityService {

    private static final Log LOG = LogFactory.getLog(EntityCardEntityServiceImpl.class);

    public EntityCardEntityServiceImpl() {
        super("hrbm_entitycardentry");
    }
}
