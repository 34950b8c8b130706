/*
 * Builds the forbid-entity records for a cadre file from entity numbers that earlier tasks placed
 * in the task run context. It checks the management multi, single and dialog keys and keeps only
 * non-empty values. It turns each number into an EntityForbidBo with a fixed app id and forbid
 * type "3". The inherited getDataEntityList(List) then converts those to DynamicObjects.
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
 * 干部档案禁止表单实现
 *
 */
public class CadreFileEntityForbidServiceImpl extends CommonEntityForbidServiceImpl {

    @Override
    protected List<DynamicObject> getDataEntityList() {
        // A set is used, so two context keys holding the same entity number produce only one
        // record.
        Set<String> entityNumberSet = Sets.newHashSetWithExpectedSize(8);
        addEntityNumber(entityNumberSet, "mgmtMultiEntityNumber");
        addEntityNumber(entityNumberSet, "mgmtSingleEntityNumber");
        addEntityNumber(entityNumberSet, "mgmtDialogEntityNumber");
        // 根据实体编码，组装成entityList
        return toEntityForbidEntityDynList(entityNumberSet);
    }

    /**
     * 往表单编码集合中增加编码
     * @param entityNumberSet 表单编码集合
     * @param key             上下文key
     */
    private void addEntityNumber(Set<String> entityNumberSet, String key) {
        // The context value is cast to String, so a value of another type would throw
        // ClassCastException. A missing or empty value is skipped.
        String entityNumber = (String) TaskRunContext.get().getContextValue(key);
        if (HRStringUtils.isNotEmpty(entityNumber)) {
            entityNumberSet.add(entityNumber);
        }
    }

    /**
     * 根据表单编码转换成禁止表单
     * @param entityNumberList 表单编码集合
     * @return 禁止表单实体集合
     */
    private List<DynamicObject> toEntityForbidEntityDynList(Collection<String> entityNumberList) {
        // With no collected numbers, an empty list is returned and the parent conversion is never
        // called.
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return new ArrayList<>();
        }
        // 固定的干部Appid
        String appId = "358CTM781OMD";
        String forbidType = "3";
        List<EntityForbidBo> entityForbidList = entityNumberList.stream().map(entityNumber ->
                new EntityForbidBo(entityNumber, appId, "", forbidType)
        ).collect(Collectors.toList());
        return getDataEntityList(entityForbidList);

    }
}
