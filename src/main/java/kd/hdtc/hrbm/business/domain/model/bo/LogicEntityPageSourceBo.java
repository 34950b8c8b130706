/*
 * Holds the strategy objects chosen for a logical-entity page: number generation, field-type
 * config, property-key generation, opening pages from other entities, and data-model business-case
 * handling. It also keeps the source parameter they were chosen from. The class exposes only
 * getters, and its package-private constructor means instances are made inside this package, for
 * example by LogicEntityPageSourceBoBuilder.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import kd.hdtc.hrbm.business.domain.model.bo.prop.IPropKeyGenerateBo;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

public class LogicEntityPageSourceBo {

    private ILogicEntityNumberGenerateBo logicEntityNumberGenerateBo;

    private IFieldTypeConfigBo fieldTypeConfigBo;

    private IPropKeyGenerateBo propKeyGenerateBo;

    private IFromOtherPageOpenBo fromOtherPageOpenBo;

    private IHandleDataModelBizCaseBo handleDataModelBizCaseBo;

    private LogicEntityPageSourceParam logicEntityPageSourceParam;


    /**
     * Because the constructor is package-private, callers outside this package go through the
     * builder. Each value is stored exactly as passed, and its getter hands back that same
     * reference.
     */
    LogicEntityPageSourceBo(LogicEntityPageSourceParam logicEntityPageSourceParam,
                            ILogicEntityNumberGenerateBo logicEntityNumberGenerateBo, IFieldTypeConfigBo fieldTypeConfigBo,
                            IPropKeyGenerateBo propKeyGenerateBo,
                            IFromOtherPageOpenBo fromOtherPageOpenBo,
                            IHandleDataModelBizCaseBo handleDataModelBizCaseBo) {
        this.logicEntityPageSourceParam = logicEntityPageSourceParam;
        this.logicEntityNumberGenerateBo = logicEntityNumberGenerateBo;
        this.fieldTypeConfigBo = fieldTypeConfigBo;
        this.propKeyGenerateBo = propKeyGenerateBo;
        this.fromOtherPageOpenBo = fromOtherPageOpenBo;
        this.handleDataModelBizCaseBo = handleDataModelBizCaseBo;
    }

    public ILogicEntityNumberGenerateBo getLogicEntityNumberGenerateBo() {
        return logicEntityNumberGenerateBo;
    }

    public IFieldTypeConfigBo getFieldTypeConfigBo() {
        return fieldTypeConfigBo;
    }

    public IPropKeyGenerateBo getPropKeyGenerateBo() {
        return propKeyGenerateBo;
    }

    public LogicEntityPageSourceParam getLogicEntityPageSourceParam() {
        return logicEntityPageSourceParam;
    }

    public IFromOtherPageOpenBo getFromOtherPageOpenBo() {
        return fromOtherPageOpenBo;
    }

    public IHandleDataModelBizCaseBo getHandleDataModelBizCaseBo() {
        return handleDataModelBizCaseBo;
    }
}
