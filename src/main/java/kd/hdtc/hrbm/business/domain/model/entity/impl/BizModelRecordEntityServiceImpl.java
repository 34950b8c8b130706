/*
 * Entity service bound to the hrbm_bizmodelrecord entity, adding nothing beyond the base class,
 * which receives the entity name through its constructor.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.entity.IBizModelRecordEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class BizModelRecordEntityServiceImpl extends AbstractBaseEntityService implements IBizModelRecordEntityService {

    private static final Log LOG = LogFactory.getLog(BizModelRecordEntityServiceImpl.class);

    public BizModelRecordEntityServiceImpl() {
        super("hrbm_bizmodelrecord");
    }
}
