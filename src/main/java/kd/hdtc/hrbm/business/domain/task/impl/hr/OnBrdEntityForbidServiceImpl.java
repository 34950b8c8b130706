/*
 * Adds an entity forbid entry for the onboarding edit entity, whose number is read from the task
 * context under editEntityNumber. The fixed values are passed unchanged to EntityForbidBo, and the
 * base class turns the single entry into a record.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.bo.EntityForbidBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.impl.CommonEntityForbidServiceImpl;

/**
 * <p> 入职信息保存禁用配置
 */
public class OnBrdEntityForbidServiceImpl extends CommonEntityForbidServiceImpl {

    @Override
    protected List<DynamicObject> getDataEntityList() {
        // 编辑体
        String entityNumber = (String) TaskRunContext.get().getContextValue("editEntityNumber");
        // 禁用实体
        EntityForbidBo entityForbid = new EntityForbidBo(entityNumber, "1WXB5G9/BL46"
                , "47156aff000000ac", "4");
        return getDataEntityList(Lists.newArrayList(entityForbid));

    }
}
