/*
 * Data-layer service bound to entity hrbm_wtcformulaconfig; it declares no members of its own and
 * uses only the inherited base service.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.wtc.impl;

import kd.hdtc.hrbm.business.domain.extcase.entity.wtc.IWtcFormulaConfigEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * hrbm_wtcformulaconfig 数据层实现
 *
 */
public class WtcFormulaConfigEntityServiceImpl extends AbstractBaseEntityService
    implements IWtcFormulaConfigEntityService {

    public WtcFormulaConfigEntityServiceImpl() {
        super("hrbm_wtcformulaconfig");
    }
}
