/*
 * Builds the run-parameter JSON for the salary adjustment record case: it takes the parent's JSON
 * as a map, sets a fixed business-unit id, the query and list numbers and the list plugin classes,
 * and serializes the map again.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.swc;

import java.io.IOException;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.caserule.handle.ExtCaseRuleHandle;
import kd.hdtc.hrdbs.common.util.JsonUtils;

/**
 * 调薪记录业务模型新建子实体后的字段处理
 */
public class SWCAdjSalaryAddFieldRuleHandle extends ExtCaseRuleHandle {
    @Override
    public String generateRunParamStr(DynamicObject caseManageData) {
        String paramStr = super.generateRunParamStr(caseManageData);
        try {
            Map<String, Object> cast = JsonUtils.cast(paramStr, Map.class);
            cast.put("bizUnitId", "1F2/GOT178G9");
            cast.put("queryNumber", "hcdm_salaryadjrecordquery");
            cast.put("queryListNumber", "hcdm_salaryadjrecordview");
            cast.put("queryListPlugins", "kd.swc.hcdm.formplugin.adjfile.SalaryAdjFileQueryListPlugin;kd.swc.hcdm.formplugin.adjfile.SalaryAdjFileInfoPlugin");
            return JsonUtils.toStr(cast);
        } catch (IOException e) {
            // 解析失败时返回原始参数
        }
        // When the parent string cannot be parsed into a map, the IOException is swallowed and the
        // parent's string is returned unchanged.
        return paramStr;
    }
}
