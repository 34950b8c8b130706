/*
 * Default number strategy: generate passes the main entity id, open type and node id from the page
 * source parameter to the logic entity domain service.
 */
package kd.hdtc.hrbm.business.domain.model.bo.logicentity;

import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 节点定义中对象编码生成（策略设计模式）-普通策略类
 *
 */
public class NormalLogicEntityNumberGenerateBo extends AbstractLogicEntityNumberGenerateBo {

    /**
     * The field initializer runs for each new instance, so the service is fetched from the factory
     * every time an instance is created.
     */
    private ILogicEntityDomainService iLogicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    public NormalLogicEntityNumberGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        super(logicEntityPageSourceParam);
    }

    @Override
    public String generate() {
        // The number is returned exactly as the service produces it, with no further checks or
        // formatting here.
        return iLogicEntityDomainService.getLogicEntityNumber(this.logicEntityPageSourceParam.getMainEntityId(), this.logicEntityPageSourceParam.getOpenType(), this.logicEntityPageSourceParam.getNodeId());
    }
}
