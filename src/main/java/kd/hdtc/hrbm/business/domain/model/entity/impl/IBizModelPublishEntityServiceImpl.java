/*
 * Entity service bound to hrbm_bizmodelpublish, relying wholly on the base class for its behavior.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.IBizModelPublishEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class IBizModelPublishEntityServiceImpl extends AbstractBaseEntityService implements IBizModelPublishEntityService {
    public IBizModelPublishEntityServiceImpl() {
        super("hrbm_bizmodelpublish");
    }
}
