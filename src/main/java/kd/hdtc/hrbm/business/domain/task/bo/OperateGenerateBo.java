/*
 * Decides which operations a task must run. An operation is kept when its mapping rule matches the
 * run parameters. Any operation named under refOp in its JSON param is then added without a rule
 * check, and this repeats, so one match can yield a chain of operations. Referenced operation
 * records come from TaskGenContext, which must be populated before match is called. Equality and
 * hash code use only the operation number, so callers can drop duplicates across chains, and seq
 * gives the run order.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.context.TaskGenContext;
import kd.hdtc.hrdbs.business.application.service.rule.IRuleParseApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 操作生成BO
 */
@SuppressWarnings("unchecked")
public class OperateGenerateBo {

    /**
     * Key in the operation's param JSON whose value is the number of a further operation to run
     * along with this one.
     */
    private static final String REF_OP = "refOp";

    private IRuleParseApplicationService iRuleParseApplicationService = ServiceFactory.getService(IRuleParseApplicationService.class);

    /**
     * 操作的动态对象实例
     */
    private DynamicObject operateDynamicObject;

    private String number;

    private int seq;

    /**
     * 规则匹配参数
     */
    private String runParamStr;

    /**
     * Set only by the private constructor for referenced operations, which are added whether or
     * not their own mapping rule matches.
     */
    private boolean ignoreRuleMatch;


    public OperateGenerateBo(DynamicObject operateDynamicObject, String runParamStr) {
        this.operateDynamicObject = operateDynamicObject;
        this.runParamStr = runParamStr;
        // A null record gives an empty number and seq 1, so equals, hashCode and getSeq still work
        // on it.
        this.number = Optional.ofNullable(operateDynamicObject)
                .map(it -> it.getString("number"))
                .orElse("");
        this.seq = Optional.ofNullable(operateDynamicObject)
                .map(it -> it.getInt("runseq"))
                .orElseGet(() -> 1);
    }

    private OperateGenerateBo(DynamicObject operateDynamicObject, String runParamStr, boolean ignoreRuleMatch) {
        this(operateDynamicObject, runParamStr);
        this.ignoreRuleMatch = ignoreRuleMatch;
    }

    public List<OperateGenerateBo> match() {
        List<OperateGenerateBo> operateGenerateBoList = Lists.newArrayList();
        String mappingRule = operateDynamicObject.getString("mappingrule");
        String param = operateDynamicObject.getString("param");
        // Example: A matches and its param is {"refOp":"B"}, so the result is A followed by
        // everything B.match returns with its rule check skipped.
        boolean match = ignoreRuleMatch || iRuleParseApplicationService.match(runParamStr, mappingRule);
        if (!match) {
            return operateGenerateBoList;
        }
        operateGenerateBoList.add(this);
        Map<String, Object> paramMap = StringUtils.isEmpty(param) ? Maps.newHashMap() : (Map<String, Object>) JsonUtils.castType(param, Map.class);
        String refOpNumber = (String) paramMap.get(REF_OP);
        if (StringUtils.isEmpty(refOpNumber)) {
            return operateGenerateBoList;
        }
        DynamicObject operateDy = TaskGenContext.get().getOperateDyByNumber(refOpNumber);
        operateGenerateBoList.addAll(new OperateGenerateBo(operateDy, runParamStr, true).match());
        return operateGenerateBoList;
    }

    // getter
    public DynamicObject getOperateDynamicObject() {
        return operateDynamicObject;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OperateGenerateBo) {
            return this.number.equals(((OperateGenerateBo) obj).number);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.number.hashCode();
    }

    public int getSeq() {
        return seq;
    }
}
