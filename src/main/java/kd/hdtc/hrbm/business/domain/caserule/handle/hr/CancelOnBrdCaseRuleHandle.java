/*
 * Produces the run parameters for a case rule that cancels onboarding, then removes the business
 * model's entity cards once the run ends. generateRunParamStr starts from initResultMap, adds the
 * model number and a fixed mapping-rule name, and serialises the map to JSON.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.hr;

import com.google.common.collect.Sets;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.handle.AbstractCaseRuleHandle;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrdbs.common.util.JsonUtils;

public class CancelOnBrdCaseRuleHandle extends AbstractCaseRuleHandle {

    private final IEntityCardDomainService entityCardDomainService = ServiceFactory.getService(IEntityCardDomainService.class);


    @Override
    public String generateRunParamStr(DynamicObject caseManageData) {
        DynamicObject bizModelDy = caseManageData.getDynamicObject("bizmodel");
        String modelEntityNumber = bizModelDy.getString("number");
        Map<String, Object> paramMap = initResultMap(bizModelDy);
        paramMap.put("modelEntityNumber", modelEntityNumber);
        // The mapping rule is a fixed name; the case rule's own caserule text is not read here.
        paramMap.put("mappingRule", "cancelOnBrdPerson");
        return JsonUtils.toStr(paramMap);
    }

    @Override
    public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String, Object> runContextMap) {
        long bizModelId = extCaseManageDynamicObject.getLong("bizmodel.id");
        // Deletes the cards every time and never reads runContextMap; OnBrdPersonCaseRuleHandle
        // deletes only when an old edit entity number is present.
        entityCardDomainService.deleteByLogicEntityIds(Sets.newHashSet(bizModelId));
    }
}
