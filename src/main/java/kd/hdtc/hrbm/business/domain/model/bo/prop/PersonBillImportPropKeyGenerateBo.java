/*
 * Overrides generate itself, so isSameAsImport is ignored and neither hook is reached. It passes
 * the requested count, the entity id, a null entity number, the caller's class type and the
 * entryentity rows to the domain service.
 */
package kd.hdtc.hrbm.business.domain.model.bo.prop;

import java.util.Queue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 按传入位置生成属性唯一标识，不判断是否与导入字段一致
 */
public class PersonBillImportPropKeyGenerateBo extends AbstractPropKeyGenerateBo {

    private static final Log LOG = LogFactory.getLog(PersonBillImportPropKeyGenerateBo.class);

    public PersonBillImportPropKeyGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        super(logicEntityPageSourceParam);
    }

    @Override
    public Queue<String> generate(int staff, String classtype, boolean isSameAsImport) {
        DynamicObject entityDy = logicEntityPageSourceParam.getDataModel().getDataEntity();
        long entityId = entityDy.getLong("id");
        // The null in third place is the slot where the entry-import generator passes the entity's
        // own number.
        return iPropDomainService.getPropNumberList(staff, entityId, null,
                classtype, entityDy.getDynamicObjectCollection("entryentity"));
    }

}
