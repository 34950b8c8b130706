/*
 * Data-layer service bound to entity hrbm_wtcfmlgroup; it declares no members of its own and uses
 * only the inherited base service.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.wtc.impl;

import kd.hdtc.hrbm.business.domain.extcase.entity.wtc.IRetrievalGroupEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * hrbm_wtcfmlgroup 数据层实现
 *
 */
public class RetrievalGroupEntityServiceImpl extends AbstractBaseEntityService implements IRetrievalGroupEntityService {
    public RetrievalGroupEntityServiceImpl() {
        super("hrbm_wtcfmlgroup");
    }
}
