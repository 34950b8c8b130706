/*
 * Declares lookups that return a BizModelDataBean for a model type and id, plus putParentBean,
 * which takes a bean and an isRecursion flag.
 */
package kd.hdtc.hrbm.business.domain.model;

import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

public interface IBizModelDataDomainService {
    BizModelDataBean getBizModelInfoById(BizModelTypeEnum typeEnum, Object bizModelId);

    BizModelDataBean getValidBizModelInfoById(BizModelTypeEnum typeEnum, Object bizModelId);

    void putParentBean(BizModelDataBean bizModelDataBean, boolean isRecursion);
}
