/*
 * Overrides generate so that both the passed source type and isSameAsImport are ignored. It reads
 * the class type from the entity's own location field and takes its number as well. It then asks
 * the domain service for num keys with those values, the entity id and the entryentity rows.
 */
package kd.hdtc.hrbm.business.domain.model.bo.prop;

import java.util.Queue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 按实体自身的位置和编码生成属性唯一标识，忽略传入的位置
 */
public class PersonEntryImportPropKeyGenerateBo extends AbstractPropKeyGenerateBo {

    private static final Log LOG = LogFactory.getLog(PersonEntryImportPropKeyGenerateBo.class);

    public PersonEntryImportPropKeyGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        super(logicEntityPageSourceParam);
    }

    @Override
    public Queue<String> generate(int num, String sourceType, boolean isSameAsImport) {
        DynamicObject entityDy = logicEntityPageSourceParam.getDataModel().getDataEntity();
        // The location field, not the sourceType argument, decides the class type here.
        String classtype = entityDy.getString("location");
        String entityNumber = entityDy.getString("number");
        long entityId = entityDy.getLong("id");
        return iPropDomainService.getPropNumberList(num, entityId, entityNumber, classtype,
                entityDy.getDynamicObjectCollection("entryentity"));
    }

}
