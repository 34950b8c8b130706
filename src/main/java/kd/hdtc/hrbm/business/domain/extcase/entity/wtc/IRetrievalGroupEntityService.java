package kd.hdtc.hrbm.business.domain.extcase.entity.wtc;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * hrbm_wtcfmlgroup 数据接口
 *
 */
public interface IRetrievalGroupEntityService extends IBaseEntityService {
}
