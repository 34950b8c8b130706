/*
 * Declares the WTC formula configuration operations: refreshing retrieval groups and rules,
 * reading, saving and syncing formula configuration data, checking an item number, deleting entry
 * rows by entity id, and reporting whether retrieval is open.
 */
package kd.hdtc.hrbm.business.domain.extcase.wtc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IWtcFormulaConfigDomainService {

    // 拉取最新的计算的组
    boolean getAndRefreshRetrievalGroup();

    // 拉取最新的计算规则
    boolean getAndRefreshRetrievalRule();

    DynamicObject[] getWtcFormulaConfigDataArr(Boolean isContainDefaultDataRule);

    List<DynamicObject> saveWtcFormulaConfigData(DynamicObjectCollection serializableListEntityForFormulaConfig);

    String syncToWtcFormulaConfig(List<DynamicObject> formulaConfigs, DynamicObjectCollection entries);

    boolean validateItemExist(String itemNumber);

    void deleteEntryRowEntity(long orgManageLogicEntityId);

    Boolean isRetrievalOpen();
}
