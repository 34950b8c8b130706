/*
 * Base strategy for producing an object number in node definitions; it stores the page source
 * parameter and reads its custom parameter map once, so each subclass's generate method can use
 * either.
 */
package kd.hdtc.hrbm.business.domain.model.bo.logicentity;

import java.util.Map;

import kd.hdtc.hrbm.business.domain.model.bo.ILogicEntityNumberGenerateBo;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 节点定义中对象编码生成（策略设计模式-策略类）-抽象类
 *
 */
public abstract class AbstractLogicEntityNumberGenerateBo implements ILogicEntityNumberGenerateBo {

    /**
     * 页面资源信息参数
     */
    protected LogicEntityPageSourceParam logicEntityPageSourceParam;

    /**
     * 自定义参数
     */
    protected Map<String, Object> customParamMap;

    public AbstractLogicEntityNumberGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        this.logicEntityPageSourceParam = logicEntityPageSourceParam;
        // A null page source parameter throws here, before any subclass code runs.
        this.customParamMap = logicEntityPageSourceParam.getCustomParamMap();
    }
}
