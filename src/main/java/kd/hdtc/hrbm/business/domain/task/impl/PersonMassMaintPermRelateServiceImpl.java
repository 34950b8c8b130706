/*
 * Relates the mass-maintenance query entity to the mass-maintenance entity, both read from
 * TaskRunContext, granting the six ids in QUERY_PERM_ID_LIST with flag "0" through the inherited
 * getDataEntityList.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;

/**
 * 人员批量维护权限关联服务
 */
public class PersonMassMaintPermRelateServiceImpl extends PermRelateServiceImpl {
    private static final List<String> QUERY_PERM_ID_LIST = Arrays.asList("QXX0001", "QXX0002", "QXX0003", "QXX0004", "QXX0020", "QXX0021");

    @Override
    protected List<DynamicObject> getDataEntityList() {
        TaskRunContext context = TaskRunContext.get();
        String queryMetaDataNumber = (String) context.getContextValue("massMaintenanceQueryNumber");
        String fromMetaDataNumber = (String) context.getContextValue("massMaintenanceEntityNumber");
        // Unlike the person file variant, neither number is checked here; context values go to the
        // parent as they are.
        return getDataEntityList(queryMetaDataNumber, QUERY_PERM_ID_LIST, Collections.singletonList(fromMetaDataNumber), "0");
    }
}
