/*
 * Gathers the extension properties that a business model's relation configuration assigns to the
 * calculated-person application case, and sends them to the hsas sync service of the swc cloud.
 * The first configuration row for the model supplies the target entity number and the entries.
 * Each property becomes a map with number, name, type and delete keys, the shape
 * SWCAddFieldForQueryServiceImpl reads from fieldParamList. Preset data returned by the service is
 * added to the operation result, and a failed call raises an exception carrying the service's
 * message.
 */
package kd.hdtc.hrbm.business.domain.task.impl.swc;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrbm.common.constant.swc.SWCRelExtPropRuleConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class SWCAddFieldRelConfForCalPerOpServiceImpl extends AbstractOperateService implements SWCBaseConstants, SWCRelExtPropRuleConstants {

    private final IBaseEntityService iRelExtEntityService = CommonEntityServiceFactory.getEntityService("hrbm_swcrelextprop");
    private final IBaseEntityService iPropEntityService = CommonEntityServiceFactory.getEntityService("hrbm_prop");

    @Override
    protected void doOperate() {
        Object logicEntityId = this.getRunParamMap().get("bizModelId");

        Map<String, Object> param = new HashMap<>(5);
        param.put("bizModelId",logicEntityId);
        QFilter bizModelFilter = new QFilter("logicentity", "=", logicEntityId);
        DynamicObject[] confArr = iRelExtEntityService.query("logicentity.number,logicentity.extmetanum,entryentity,entryentity.extappcase,entryentity.prop", bizModelFilter.toArray());
        // With no configuration for the model there is nothing to sync; when several rows exist,
        // only the first is used.
        if (confArr == null || confArr.length == 0) return;
        String extMetaNum = confArr[0].getString("logicentity.extmetanum");
        // Prefers the extension metadata number and falls back to the logic entity's own number.
        if (extMetaNum != null && !HRStringUtils.isEmpty(extMetaNum)) {
            param.put("bizEntityNumber", extMetaNum);
        } else {
            param.put("bizEntityNumber",confArr[0].get("logicentity.number"));
        }

        DynamicObjectCollection entryentitys = confArr[0].getDynamicObjectCollection("entryentity");
        // A set, so a property listed in several entries is queried only once.
        Set<Long> ids= new HashSet<>(16);
        //若属于计薪业务模型，将属于计薪业务模型配置使用的扩展属性匹配并保存
        for (DynamicObject entry : entryentitys) {
            boolean isContain = false;
            DynamicObjectCollection extappcases = entry.getDynamicObjectCollection("extappcase");
            for (DynamicObject extappcase : extappcases) {
                Long caseId = extappcase.getLong("fbasedataid_id");
                // Entries whose application cases do not include CALPERSON_CASEID contribute none
                // of their properties.
                if (CALPERSON_CASEID.compareTo(caseId) == 0) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) continue;
            DynamicObjectCollection props = entry.getDynamicObjectCollection("prop");
            for (DynamicObject prop : props) {
                ids.add(prop.getLong("fbasedataid_id"));
            }
        }

        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObject[] propArr = iPropEntityService.query("number,name,propkey,fieldtype,deleted", idFilter.toArray());
        List<Map<String, Object>> fieldParamList = new ArrayList<>(10);
        Map<String, Object> paramMap = null;
        for (DynamicObject prop : propArr) {
            paramMap = Maps.newHashMapWithExpectedSize(16);
            // The field number sent on is propkey, not the property's number.
            paramMap.put("number", prop.get("propkey"));
            paramMap.put("name", prop.get("name"));
            paramMap.put("type", prop.get("fieldtype"));
            // The deleted flag travels under delete, the key that marks a field to drop from the
            // query field list.
            paramMap.put("delete",prop.get("deleted"));
            fieldParamList.add(paramMap);
        }
        param.put("data",fieldParamList);

        Map<String, Object> result = (Map)HRMServiceHelper.invokeBizService("swc", "hsas", "IHDTCSyncService", "syncRelExtPropForCalPerson", new Object[]{param});
        // The service result must carry a Boolean success value.
        boolean success = (Boolean) result.get("success");
        if (success) {
            Map<String, Object> dataMap = (Map<String, Object>) result.get("data");
            Map<String, Object> presetDataMap =  dataMap == null ? null : (Map<String, Object>) dataMap.get("presetDataMap");
            if (presetDataMap == null) {
                return ;
            }
            // Each key of presetDataMap becomes one PresetDataResultBo holding that key's row
            // list.
            for (Map.Entry<String, Object> presetData : presetDataMap.entrySet()) {
                getOperateResultBo().getDataResultBo().addPresetDataResultBo(new PresetDataResultBo(presetData.getKey(), (List<Map<String, String>>) presetData.getValue()));
            }

        } else {
            // A failure raises the remote message as a business exception, which ends the
            // operation.
            throw new HDTCBizException(String.valueOf(result.get("message")));
        }
    }
}
