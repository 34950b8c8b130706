/*
 * Binds the inherited base entity service to the hrbm_prop entity; it adds no methods, so every
 * operation comes from the superclass.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.IPropEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 元数据属性 - 数据访问层实现
 */
public class PropEntityServiceImpl extends AbstractBaseEntityService implements IPropEntityService {
    public PropEntityServiceImpl() {
        super("hrbm_prop");
    }
}
