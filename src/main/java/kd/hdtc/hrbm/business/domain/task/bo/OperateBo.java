/*
 * Reads one task operation's configuration from its DynamicObject in the constructor and exposes
 * it through getters only. The configuration covers the operation number, name, service class
 * name, mapping rule, operation type, rollback flag, run sequence, JSON parameters and exist rule.
 * TaskOperateServiceFactory uses the service class name to create the matching
 * AbstractOperateService. Because there are no setters, the values stay fixed after construction.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.common.enums.OperateExistRuleEnum;
import kd.hdtc.hrbm.common.enums.TaskOperateTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;

public class OperateBo {

    private static final Log LOG = LogFactory.getLog(OperateBo.class);

    private DynamicObject operateDynamicObject;
    /**
     * 操作编号
     */
    private String number;
    /**
     * 元数据编号
     */
    private String metadataNumber;
    /**
     * 操作名称
     */
    private String name;
    /**
     * 操作类型
     */
    private TaskOperateTypeEnum operateTypeEnum;
    /**
     * 运行的服务类
     */
    private String operateService;
    /**
     * 运行顺序
     */
    private int seq;
    /**
     * 映射规则
     */
    private String mappingRule;
    /**
     * 允许回滚
     */
    private boolean rollbackAllow;
    /**
     * 存在规则
     */
    private OperateExistRuleEnum operateExistRuleEnum;
    /**
     * 参数
     */
    private Map<String, Object> operateParamMap;

    /**
     * Every field is read once here; later changes to the DynamicObject are not reflected in this
     * object, except through the kept reference.
     */
    public OperateBo(DynamicObject operateDynamicObject) {
        this.operateDynamicObject = operateDynamicObject;
        try {
            this.number = this.operateDynamicObject.getString("number");
            this.name = this.operateDynamicObject.getString("name");
            this.operateService = this.operateDynamicObject.getString("serviceclass");
            this.mappingRule = this.operateDynamicObject.getString("mappingrule");
            this.operateTypeEnum = TaskOperateTypeEnum.getOperateTypeByNumber(this.operateDynamicObject.getString("operatetype"));
            this.rollbackAllow = this.operateDynamicObject.getBoolean("allowrollback");
            this.seq = this.operateDynamicObject.getInt("runseq");
            // An empty or null param string gives an empty LinkedHashMap. Otherwise the JSON is
            // parsed into a map, so {"a":1} yields a map with key a.
            this.operateParamMap = StringUtils.isEmpty(this.operateDynamicObject.getString("param")) ? Maps.newLinkedHashMap() : (Map<String, Object>) JsonUtils.cast(this.operateDynamicObject.getString("param"), Map.class);
            this.operateExistRuleEnum = OperateExistRuleEnum.getExistRuleByNumber(this.operateDynamicObject.getString("existrule"));
        } catch (IOException e) {
            throw new HRDBSBizException(e.getMessage());
        }
    }

    public String getNumber() {
        return number;
    }

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public String getName() {
        return name;
    }

    public TaskOperateTypeEnum getOperateTypeEnum() {
        return operateTypeEnum;
    }

    public String getOperateService() {
        return operateService;
    }

    public int getSeq() {
        return seq;
    }

    public String getMappingRule() {
        return mappingRule;
    }

    public boolean isRollbackAllow() {
        return rollbackAllow;
    }

    public OperateExistRuleEnum getOperateExistRuleEnum() {
        return operateExistRuleEnum;
    }

    public Map<String, Object> getOperateParamMap() {
        return operateParamMap;
    }
}
