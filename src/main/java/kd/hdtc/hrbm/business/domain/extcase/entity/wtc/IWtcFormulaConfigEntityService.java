package kd.hdtc.hrbm.business.domain.extcase.entity.wtc;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * hrbm_wtcformulaconfig 数据接口
 *
 */
public interface IWtcFormulaConfigEntityService extends IBaseEntityService {
}
