/*
 * Binds the generic entity service to the hrbm_numbermaxindex entity, where
 * NumberMaxIndexDomainServiceImpl reads and saves one maximum index per isv and app.
 */
package kd.hdtc.hrbm.business.domain.baseconfig.entity.impl;

import kd.hdtc.hrbm.business.domain.baseconfig.entity.INumberMaxIndexEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class NumberMaxIndexEntityServiceImpl extends AbstractBaseEntityService implements INumberMaxIndexEntityService {
    public NumberMaxIndexEntityServiceImpl() {
        super("hrbm_numbermaxindex");
    }
}
