package kd.hdtc.hrbm.business.domain.model.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 人员信息配置
 */

public interface IPersonInfoConfEntityService extends IBaseEntityService {
    /**
     * 获取原始值
     *
     * @param codeKey 编码
     * @return 人员信息配置
     */
    DynamicObject queryOriginalByEntityObj(String codeKey);
}
