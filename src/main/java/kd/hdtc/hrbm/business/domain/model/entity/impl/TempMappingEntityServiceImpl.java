/*
 * Binds the inherited base entity service to hrbm_tempmapping without adding any query methods.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.model.entity.ITempMappingEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 模板映射 - 数据访问层实现
 */
public class TempMappingEntityServiceImpl extends AbstractBaseEntityService implements ITempMappingEntityService {
    private static final Log LOG = LogFactory.getLog(TempMappingEntityServiceImpl.class);

    /**
     * The entity name passed to the superclass selects which entity the inherited calls operate
     * on.
     */
    public TempMappingEntityServiceImpl() {
        super("hrbm_tempmapping");
    }

}
