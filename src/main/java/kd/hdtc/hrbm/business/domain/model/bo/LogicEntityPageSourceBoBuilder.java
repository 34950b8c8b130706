/*
 * Assembles a LogicEntityPageSourceBo by asking one factory per strategy to pick an implementation
 * from the same LogicEntityPageSourceParam. It then passes those strategies and the parameter into
 * the new bean.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import kd.hdtc.hrbm.business.domain.model.bo.prop.IPropKeyGenerateBo;
import kd.hdtc.hrbm.business.domain.model.factory.FieldTypeConfigFactory;
import kd.hdtc.hrbm.business.domain.model.factory.FromOtherPageOpenBoFactory;
import kd.hdtc.hrbm.business.domain.model.factory.HandleDataModelBizCaseBoFactory;
import kd.hdtc.hrbm.business.domain.model.factory.LogicEntityNumberGenerateBoFactory;
import kd.hdtc.hrbm.business.domain.model.factory.PropKeyGenerateBoFactory;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

public class LogicEntityPageSourceBoBuilder {

    public static LogicEntityPageSourceBo build(LogicEntityPageSourceParam logicEntityPageSourceParam) {

        // Each factory receives only the parameter and none of the other strategies, so no
        // selection here depends on another.
        ILogicEntityNumberGenerateBo logicEntityNumberGenerateBo =
                LogicEntityNumberGenerateBoFactory.generate(logicEntityPageSourceParam);
        IFieldTypeConfigBo fieldTypeConfigBo = FieldTypeConfigFactory.generate(logicEntityPageSourceParam);
        IPropKeyGenerateBo propKeyGenerateBo = PropKeyGenerateBoFactory.generate(logicEntityPageSourceParam);
        IFromOtherPageOpenBo fromOtherPageOpenBo = FromOtherPageOpenBoFactory.generate(logicEntityPageSourceParam);
        IHandleDataModelBizCaseBo handleDataModelBizCaseBo = HandleDataModelBizCaseBoFactory.generate(logicEntityPageSourceParam);
        // The arguments must follow the constructor's order: parameter, number generator,
        // field-type config, prop key, page open, then data-model case.
        return new LogicEntityPageSourceBo(logicEntityPageSourceParam, logicEntityNumberGenerateBo, fieldTypeConfigBo, propKeyGenerateBo,
                fromOtherPageOpenBo, handleDataModelBizCaseBo);
    }
}
