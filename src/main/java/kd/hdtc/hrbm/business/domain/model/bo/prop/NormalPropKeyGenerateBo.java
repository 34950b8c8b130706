/*
 * Gets expectNum keys from the property domain service, scoped to the current data entity's id and
 * its entryentity rows. The inherited generate still returns an empty queue first when
 * isSameAsImport is true.
 */
package kd.hdtc.hrbm.business.domain.model.bo.prop;

import java.util.Queue;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 正常的属性唯一标识生成类
 */
public class NormalPropKeyGenerateBo extends AbstractPropKeyGenerateBo {

    private static final Log LOG = LogFactory.getLog(NormalPropKeyGenerateBo.class);

    public NormalPropKeyGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        super(logicEntityPageSourceParam);
    }

    @Override
    protected Queue<String> doGenerate(int expectNum) {
        long entityId = logicEntityPageSourceParam.getDataModel().getDataEntity().getLong("id");
        return iPropDomainService.getPropNumberList(expectNum, entityId,
                logicEntityPageSourceParam.getDataModel().getDataEntity().getDynamicObjectCollection("entryentity"));
    }
}
