/*
 * Collects the entity numbers that earlier task steps stored in the shared TaskRunContext under
 * six fixed keys, and turns each distinct non-empty one into an EntityForbidBo with a fixed app id
 * and forbid type "3". The list of these objects goes to the inherited getDataEntityList(List),
 * which builds the DynamicObjects returned to the caller.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.bo.EntityForbidBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 档案实体禁用服务
 */
public class PersonFileEntityForbidServiceImpl extends CommonEntityForbidServiceImpl {
    @Override
    protected List<DynamicObject> getDataEntityList() {
        // A set is used so that two keys holding the same entity number produce only one forbid
        // entry.
        Set<String> entityNumberSet = Sets.newHashSetWithExpectedSize(8);
        addEntityNumber(entityNumberSet, "empSingleEntityNumber");
        addEntityNumber(entityNumberSet, "empMultiEntityNumber");
        addEntityNumber(entityNumberSet, "empDialogEntityNumber");
        addEntityNumber(entityNumberSet, "mSingleEntityNumber");
        addEntityNumber(entityNumberSet, "mMultiEntityNumber");
        addEntityNumber(entityNumberSet, "mDialogEntityNumber");
        return toEntityForbidEntityDynList(entityNumberSet);
    }

    /**
     * Keys whose context value is null or empty add nothing, so the set may end up smaller than
     * six or empty.
     */
    private void addEntityNumber(Set<String> entityNumberSet, String key) {
        String entityNumber = (String) TaskRunContext.get().getContextValue(key);
        if (HRStringUtils.isNotEmpty(entityNumber)) {
            entityNumberSet.add(entityNumber);
        }
    }

    /**
     * With no entity numbers this returns a new empty list and never calls the parent conversion.
     */
    private List<DynamicObject> toEntityForbidEntityDynList(Collection<String> entityNumberList) {
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return new ArrayList<>();
        }
        String appId = "1WXBPN7+OHJZ";
        String forbidType = "3";
        // Every entry shares the same app id and forbid type, and the third constructor argument
        // is always an empty string.
        List<EntityForbidBo> entityForbidList =
                entityNumberList.stream().map(entityNumber -> new EntityForbidBo(entityNumber, appId, "", forbidType)).collect(Collectors.toList());
        return getDataEntityList(entityForbidList);
    }
}
