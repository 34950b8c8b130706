/*
 * Builds a bill-entry number under a main entity. It reads the sub logic entity and the location
 * from the custom parameters, derives an entry key from the last segment of the sub entity's
 * number, and prefixes the key with the main entity's number.
 */
package kd.hdtc.hrbm.business.domain.model.bo.logicentity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 节点定义中对象编码生成（策略设计模式）-自然人-开单单据体策略类
 *
 */
public class PersonBillEntryLogicEntityNumberGenerateBo extends AbstractLogicEntityNumberGenerateBo {

    private ILogicEntityDomainService iLogicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    public PersonBillEntryLogicEntityNumberGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        super(logicEntityPageSourceParam);
    }

    @Override
    public String generate() {
        String entryKey = "entry";
        DynamicObject subLogicEntity = iLogicEntityDomainService.getLogicEntityInfoById(customParamMap.get("sublogicentity"));
        String location = (String) customParamMap.get("location");
        // 本节点编码
        String subLogicEntityNumber = subLogicEntity.getString("number");
        // Keeps the text after the last underscore, so abc_xyz gives xyz; with no underscore,
        // lastIndexOf returns -1 and the whole number is kept.
        String relLogicEntityNumber = subLogicEntityNumber.substring(subLogicEntityNumber.lastIndexOf("_") + 1);
        // 上方
        if ("1".equals(location)) {
            // Location "1" gives entry_b_xyz and "2" gives entry_a_xyz; any other value, including
            // null, leaves the key as plain entry.
            entryKey = entryKey + "_b_" + relLogicEntityNumber;
            // 下方
        } else if ("2".equals(location)) {
            entryKey = entryKey + "_a_" + relLogicEntityNumber;
        }
        DynamicObject mainLogicEntity = iLogicEntityDomainService.getLogicEntityInfoById(customParamMap.get("mainentity"));
        // For a main entity number abc and the key entry_b_xyz, the result is abc.entry_b_xyz.
        return mainLogicEntity.get("number") + "." + entryKey;
    }

}
