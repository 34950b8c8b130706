// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.NodeParam;

/**
 * A field to generate: number, name, type (e.g. "TextField", "BasedataField"), container, rules (e.g.
 * MustInput, MaxLength, Scale, BaseEntityId, Items), column. UPDATE changes an existing field.
 */
public class FieldParam extends NodeParam {
    private String containerNumber;
    private Map<String, Object> fieldRuleMap;
    private boolean invisible;
    private String tableField;
    private List<String> basedataRefProp;
    private NodeHandleTypeEnum nodeHandleTypeEnum;
    private boolean autoGenFieldName = true;

    public String getContainerNumber() { return containerNumber; }
    public void setContainerNumber(String containerNumber) { this.containerNumber = containerNumber; }
    public Map<String, Object> getFieldRuleMap() { return fieldRuleMap; }
    public void setFieldRuleMap(Map<String, Object> fieldRuleMap) { this.fieldRuleMap = fieldRuleMap; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public String getTableField() { return tableField; }
    public void setTableField(String tableField) { this.tableField = tableField; }
    public List<String> getBasedataRefProp() { return basedataRefProp; }
    public void setBasedataRefProp(List<String> basedataRefProp) { this.basedataRefProp = basedataRefProp; }
    public NodeHandleTypeEnum getNodeHandleTypeEnum() { return nodeHandleTypeEnum; }
    public void setNodeHandleTypeEnum(NodeHandleTypeEnum nodeHandleTypeEnum) { this.nodeHandleTypeEnum = nodeHandleTypeEnum; }
    public boolean isAutoGenFieldName() { return autoGenFieldName; }
    public void setAutoGenFieldName(boolean autoGenFieldName) { this.autoGenFieldName = autoGenFieldName; }

    /** The column is the field number itself (or the given table field), not a generated one. */
    public void cancelAutoGenFieldName() {
        this.autoGenFieldName = false;
    }

    /** The entry the field belongs to; it is placed by its container number (the entry key). */
    public void setEntryParam(EntryParam entryParam) {
        if (entryParam != null && containerNumber == null) {
            containerNumber = entryParam.getEntryKey();
        }
    }
}
