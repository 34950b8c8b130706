/*
 * Data-layer service bound to entity hrbm_wtcfmlrule; it declares no members of its own and uses
 * only the inherited base service.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.wtc.impl;

import kd.hdtc.hrbm.business.domain.extcase.entity.wtc.IRetrievalRuleEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * hrbm_wtcfmlrule 数据层实现
 *
 */
public class RetrievalRuleEntityServiceImpl extends AbstractBaseEntityService implements IRetrievalRuleEntityService {
    public RetrievalRuleEntityServiceImpl() {
        super("hrbm_wtcfmlrule");
    }
}
