/*
 * Candidate-property key generator that overrides the import check to always answer false, so
 * generate always reaches the inherited doGenerate, which returns an empty queue.
 */
package kd.hdtc.hrbm.business.domain.model.bo.prop;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 候选属性唯一标识生成类
 *
 */
public class CandidatePropKeyGenerateBo extends AbstractPropKeyGenerateBo {

    private static final Log LOG = LogFactory.getLog(CandidatePropKeyGenerateBo.class);

    public CandidatePropKeyGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        super(logicEntityPageSourceParam);
    }

    @Override
    protected boolean isSameAsImportProp(boolean isSameAsImport) {
        return false;
    }

}
