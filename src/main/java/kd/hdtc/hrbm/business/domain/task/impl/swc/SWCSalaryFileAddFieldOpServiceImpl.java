/*
 * Sends the run parameters' entity number and the data map's field parameter list to the remote
 * syncSalaryFileExtField service of ISalaryFileService. On success it records each returned
 * preset-data entry in the operation's data result. On failure it throws with the service's
 * message.
 */
package kd.hdtc.hrbm.business.domain.task.impl.swc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 档案字段操作类
 */
public class SWCSalaryFileAddFieldOpServiceImpl extends AbstractOperateService implements SWCBaseConstants {

    @SuppressWarnings("unchecked")
    @Override
    protected void doOperate() {
        Map<String, Object> param = new HashMap<>(4);
        param.put("bizEntityNumber", getRunParamMap().get("bizEntityNumber"));
        // Only fieldParamList is taken from the nested data map, so any sibling keys there are
        // dropped.
        param.put("data", ((Map<String, Object>) getRunParamMap().get("data")).get("fieldParamList"));
        Map<String, Object> result =
            (Map<String, Object>) HRMServiceHelper.invokeBizService("swc", "hsas",
                "ISalaryFileService", "syncSalaryFileExtField", new Object[] {param});
        if ((boolean)result.get("success")) {
            Map<String, Object> dataMap = (Map<String, Object>)result.get("data");
            // Null-safe lookup, because a successful reply may carry no data map at all.
            Map<String, Object> presetDataMap = dataMap == null ? null : (Map<String, Object>)dataMap.get("presetDataMap");
            if (presetDataMap == null) {
                return;
            }
            for (Map.Entry<String, Object> presetData : presetDataMap.entrySet()) {
                // The key and the string list of each preset entry become one PresetDataResultBo
                // in the data result.
                getOperateResultBo().getDataResultBo()
                    .addPresetDataResultBo(new PresetDataResultBo(presetData.getKey(), (List<String>)presetData.getValue()));
            }

        } else {
            // String.valueOf turns a missing message into the text "null" instead of failing.
            throw new HDTCBizException(String.valueOf(result.get("message")));
        }
    }
}
