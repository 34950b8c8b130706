/*
 * Base for business-case value objects that act on a logic entity page: it keeps the page source
 * parameter and its custom parameter map so subclasses can read both.
 */
package kd.hdtc.hrbm.business.domain.model.bo.biz;

import java.util.Map;

import kd.hdtc.hrbm.business.domain.model.bo.IHandleDataModelBizCaseBo;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 梳理业务对象执行动作值对象-抽象类
 *
 */
public abstract class AbstractHandleDataModelBizCaseBo implements IHandleDataModelBizCaseBo {

    protected LogicEntityPageSourceParam logicEntityPageSourceParam;
    protected Map<String, Object> customParamMap;

    public AbstractHandleDataModelBizCaseBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        this.logicEntityPageSourceParam = logicEntityPageSourceParam;
        // The map is read once, at construction, and a null parameter throws here.
        this.customParamMap = logicEntityPageSourceParam.getCustomParamMap();
    }
}
