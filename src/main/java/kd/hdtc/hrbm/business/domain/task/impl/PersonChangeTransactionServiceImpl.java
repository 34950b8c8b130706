/*
 * Sends field-mapping changes of a logic entity to the remote HPFSFileMapManagerService. doOperate
 * reads bizModelId and entryKey from the TaskRunContext run parameters, loads the logic entity and
 * its B1 property relations, and does nothing when either is missing. saveChangeTransactionData
 * builds one parameter map with the L4 number, the extension metadata number and an isHcf flag.
 * Operate parameters can override all three. It adds one source-to-target field entry per relation
 * and passes the map to updateFileMapManager, logging the returned string.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class PersonChangeTransactionServiceImpl extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(PersonChangeTransactionServiceImpl.class);
    private final ILogicEntityDomainService logicEntityDomainService;
    private final IPropRelPropDomainService propRelDomainService;
    private static final String IS_HCF = "isHcf";
    private static final String OPERATE_TYPE = "operateType";
    private static final String L4_NUMBER = "l4Number";
    private static final String EXT_META_NUM = "extMetaNum";

    public PersonChangeTransactionServiceImpl() {
        logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
        propRelDomainService = ServiceFactory.getService(IPropRelPropDomainService.class);
    }

    @Override
    protected void doOperate() {
        // Missing keys fall back to 0L and an empty entry key. If no logic entity is found for the
        // id, the step ends without changes.
        Object bizModelId = TaskRunContext.get().getRunParamMap().getOrDefault("bizModelId", 0L);
        String entryKey = (String) TaskRunContext.get().getRunParamMap().getOrDefault("entryKey", "");
        DynamicObject bizObject = logicEntityDomainService.getLogicEntityInfoById(bizModelId);
        if (bizObject == null) {
            return;
        }
        // Only relations of type B1 on this entity are sent. An empty or null list skips the
        // remote call.
        List<DynamicObject> propRelList = propRelDomainService.getProRelByEntityIdAndRelType(bizObject.getLong("id"), "B1");
        if (CollectionUtils.isNotEmpty(propRelList)) {
            saveChangeTransactionData(bizObject, propRelList, entryKey);
        }
    }

    private void saveChangeTransactionData(DynamicObject logicEntity, List<DynamicObject> relList, String entryKey) {
        if (CollectionUtils.isEmpty(relList)) {
            return;
        }
        //hpfs.HPFSFileMapManagerService.updateFileMapManager
        String l4Number;
        String extMetaNum;
        Map<String, Object> params = new HashMap<>(16);

        // A main entity supplies its own number and extension number. A sub-entity takes them from
        // its parent through pid.
        if (logicEntity.getBoolean("mainentity")) {
            l4Number = logicEntity.getString("number");
            extMetaNum = logicEntity.getString("extmetanum");
        } else {
            l4Number = logicEntity.getString("pid.number");
            extMetaNum = logicEntity.getString("pid.extmetanum");
        }
        String isHcf = "0";
        // When the operate parameters carry an l4Number, it replaces the entity-derived values and
        // marks the request with isHcf 1. A missing extMetaNum then becomes an empty string, not
        // the entity's value.
        Object l4NumberObj = getOperateBo().getOperateParamMap().get(L4_NUMBER);
        if (l4NumberObj != null) {
            l4Number = String.valueOf(l4NumberObj);
            Object extMeatNumber = getOperateBo().getOperateParamMap().get(EXT_META_NUM);
            extMetaNum = extMeatNumber == null ? "" : String.valueOf(extMeatNumber);
            isHcf = "1";
        }
        params.put(IS_HCF, isHcf);
        params.put(L4_NUMBER, l4Number);
        params.put(EXT_META_NUM, extMetaNum);
        params.put("entityNumber", logicEntity.getString("number"));

        List<Map<String, String>> list = new ArrayList<>(10);
        relList.forEach(data -> {
            Map<String, String> map = new HashMap<>(4);
            map.put("sourceField", data.getString("sourceprop.propkey"));
            // A deleted source property is reported as del, and every other relation as new.
            map.put(OPERATE_TYPE, data.getBoolean("sourceprop.deleted") ? "del" : "new");
            map.put("sourceEntry", entryKey);
            // 解析实体号
            String targetPropNumber = data.getString("targetprop.number");
            String targetEntity = data.getString("targetprop.logicentity.number");
            // A dotted target number wins over the target's logic entity. For example,
            // hrpi_a.field gives the target entity hrpi_a, while a plain field keeps
            // targetprop.logicentity.number.
            if (!StringUtils.isEmpty(targetPropNumber)) {
                String[] targetPropNumberSplit = targetPropNumber.split("\\.");
                if (targetPropNumberSplit.length > 1) {
                    targetEntity = targetPropNumberSplit[0];
                }
            }
            map.put("targetEntity", targetEntity);
            map.put("targetField", data.getString("targetprop.propkey"));
            list.add(map);
        });
        // The list holds one map per relation, in relation order.
        params.put("fileMapList", list);
        // A failing remote call is logged and fails the step, so the task detail can be retried.
        try {
            String info = (String) HRMServiceHelper.invokeHRService("hpfs", "HPFSFileMapManagerService", "updateFileMapManager", new Object[]{params});
            LOG.info("PersonChangeTransactionService  HPFSFileMapManagerService.updateFileMapManager result:{}", info);
        } catch (Exception e) {
            LOG.error(e.getMessage());
            throw e;
        }
    }
}
