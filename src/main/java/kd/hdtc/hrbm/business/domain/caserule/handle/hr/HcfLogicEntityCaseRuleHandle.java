/*
 * Logic-entity case-rule handle whose card-saving override is empty, so running it saves no entity
 * card or related card.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.hr;

import kd.hdtc.hrbm.business.domain.caserule.handle.LogicEntityCaseRuleHandle;

public class HcfLogicEntityCaseRuleHandle extends LogicEntityCaseRuleHandle {

    @Override
    protected void saveEntityCardAndRelEntityCard(long logicEntityId, String metaNumber) {
        //不保存实体卡片及关联卡片
    }
}
