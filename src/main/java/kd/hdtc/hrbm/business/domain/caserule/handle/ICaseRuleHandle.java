/*
 * Defines the contract each case rule handler follows. A handler builds a run parameter string
 * before generation and finishes its work in endOperate afterwards. It also gets an optional no-op
 * callback and a shared way to read the case data id.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.JsonUtils;

/**
 * 实体构建执行规则处理器
 */
public interface ICaseRuleHandle {

    /**
     * 获取元数据生成参数
     *
     * @param caseManageData 实体构建标记表中当前的单据对象
     * @return 元数据生成参数
     */
    String generateRunParamStr(DynamicObject caseManageData);

    /**
     * 执行实体运行规则策略
     *
     * @param caseManageData  实体构建标记表中当前的单据对象
     * @param runContextMap    实体构建成功执行规则策略逻辑
     */
    void endOperate(DynamicObject caseManageData, Map<String,Object> runContextMap);

    /**
     * 回调，默认不做处理
     */
    default void callback(long id, Map<String,Object> runContextMap){

    };

    /**
     * 获取逻辑实体ID
     *
     * @param caseManageData  实体构建标记表中当前的单据对象
     * @return 逻辑实体ID
     */
    default long getCaseDataId(DynamicObject caseManageData) {
        // Throws a business exception when the record or its caserule text is null; otherwise the
        // id is read from the primaryKey entry of the parsed caserule JSON.
        String caseRule = Optional.ofNullable(caseManageData).map(it -> it.getString("caserule"))
                .orElseThrow(() -> new HRDBSBizException("case rule should not be empty"));
        Map<String, Object> caseRuleMap = (Map<String, Object>) JsonUtils.castType(caseRule, Map.class);
        return (Long) caseRuleMap.get("primaryKey");
    }
}
