/*
 * Binds the inherited base entity service to hrbm_proplabel; it adds no methods, so every
 * operation comes from the superclass.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.IPropLabelEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 元数据属性标签 - 数据访问层实现
 */
public class PropLabelEntityServiceImpl extends AbstractBaseEntityService implements IPropLabelEntityService {

    public PropLabelEntityServiceImpl() {
        super("hrbm_proplabel");
    }
}
