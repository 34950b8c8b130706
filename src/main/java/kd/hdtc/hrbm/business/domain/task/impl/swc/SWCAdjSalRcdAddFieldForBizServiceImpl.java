/*
 * Forwards the business entity number and the field parameter list from the run parameters to the
 * salary adjustment service of the swc cloud, which syncs extension fields. Any preset data it
 * returns is then recorded in the operation result.
 */
package kd.hdtc.hrbm.business.domain.task.impl.swc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;

import org.apache.commons.collections.MapUtils;

@SuppressWarnings(value = "unchecked")
public class SWCAdjSalRcdAddFieldForBizServiceImpl extends AbstractOperateService {

	@Override
	protected void doOperate() {
		Map<String, Object> rpcParams = new HashMap<>(8);
		Map<String, Object> runtimeParams = getRunParamMap();

		rpcParams.put("bizEntityNumber", runtimeParams.get("bizEntityNumber"));
		// Run parameter data must be a map; its fieldParamList is passed on unchanged.
		rpcParams.put("data", ((Map<String, Object>) runtimeParams.get("data")).get("fieldParamList"));
		Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("swc",
				"hcdm", "IAdjSalaryService",
				"syncAdjSalaryExtField", new Object[]{rpcParams});
		// A result with no success flag counts as success.
		boolean success = MapUtils.getBooleanValue(result, "success", true);
		if (success) {
			Map<String, Object> dataMap = (Map<String, Object>) result.get("data");
			// With no data or no presetDataMap, nothing is recorded.
			Map<String, Object> presetDataMap = dataMap == null ? null : (Map<String, Object>) dataMap.get("presetDataMap");
			if (presetDataMap == null) {
				return;
			}
			for (Map.Entry<String, Object> presetData : presetDataMap.entrySet()) {
				getOperateResultBo().getDataResultBo().addPresetDataResultBo(new PresetDataResultBo(presetData.getKey(), (List<Map<String, String>>) presetData.getValue()));
			}
		} else {
			// A failure raises a KDBizException carrying the service's message.
			throw new KDBizException(String.valueOf(result.get("message")));
		}
	}

}
