// Stand-in for the base module.
package kd.hdtc.hrdbs.business.application.service.rule;

public interface IRuleParseApplicationService {
    /** Whether the run parameters (a JSON object) meet the rule (a JSON object of required values). */
    boolean match(String runParamJson, String ruleJson);
}
