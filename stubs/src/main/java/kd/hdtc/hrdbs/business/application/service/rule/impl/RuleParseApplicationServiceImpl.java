// Stand-in for the base module.
package kd.hdtc.hrdbs.business.application.service.rule.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hdtc.hrdbs.business.application.service.rule.IRuleParseApplicationService;

public class RuleParseApplicationServiceImpl implements IRuleParseApplicationService {
    /** Matches when every key of the rule has an equal value (compared as text) in the run parameters; an empty rule matches. */
    @Override
    public boolean match(String runParamJson, String ruleJson) {
        if (ruleJson == null || ruleJson.trim().isEmpty()) {
            return true;
        }
        JSONObject rule = JSON.parseObject(ruleJson);
        JSONObject params = runParamJson == null || runParamJson.trim().isEmpty() ? new JSONObject() : JSON.parseObject(runParamJson);
        return rule.entrySet().stream().allMatch(e -> params.containsKey(e.getKey())
                && String.valueOf(e.getValue()).equals(String.valueOf(params.get(e.getKey()))));
    }
}
