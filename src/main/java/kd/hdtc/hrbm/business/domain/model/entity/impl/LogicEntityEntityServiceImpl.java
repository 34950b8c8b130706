/*
 * Entity service bound to hrbm_logicentity, with all behavior inherited from the base class.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class LogicEntityEntityServiceImpl extends AbstractBaseEntityService implements ILogicEntityEntityService {

    public LogicEntityEntityServiceImpl() {
        super("hrbm_logicentity");
    }
}
