/*
 * Binds the shared task pool service to the hrbm_sharedtaskpool entity and relies entirely on the
 * base entity service for its operations.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.impl;

import kd.hdtc.hrbm.business.domain.extcase.entity.SharedTaskPoolEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 共享任务池
 */
public class SharedTaskPoolEntityServiceImpl extends AbstractBaseEntityService implements SharedTaskPoolEntityService {
    public SharedTaskPoolEntityServiceImpl() {
        super("hrbm_sharedtaskpool");
    }
}
