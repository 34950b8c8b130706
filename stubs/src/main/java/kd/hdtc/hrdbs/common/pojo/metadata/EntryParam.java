// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.pojo.NodeParam;

/** An entry to generate: key, name, table, container, its fields and rules. */
public class EntryParam extends NodeParam {
    private String entryKey;
    private String entryName;
    private String tableName;
    private String containerNumber;
    private List<FieldParam> fieldParamList = new ArrayList<>();
    private Map<String, Object> fieldRuleMap = new HashMap<>();

    public String getEntryKey() { return entryKey; }
    public void setEntryKey(String entryKey) { this.entryKey = entryKey; }
    public String getEntryName() { return entryName; }
    public void setEntryName(String entryName) { this.entryName = entryName; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getContainerNumber() { return containerNumber; }
    public void setContainerNumber(String containerNumber) { this.containerNumber = containerNumber; }
    public List<FieldParam> getFieldParamList() { return fieldParamList; }
    public void setFieldParamList(List<FieldParam> fieldParamList) { this.fieldParamList = fieldParamList; }
    public Map<String, Object> getFieldRuleMap() { return fieldRuleMap; }
    public void setFieldRuleMap(Map<String, Object> fieldRuleMap) { this.fieldRuleMap = fieldRuleMap; }

    public void addFieldRule(String rule, Object value) {
        fieldRuleMap.put(rule, value);
    }
}
