package kd.hdtc.hrbm.business.domain.extcase.bean;

/**
 * One filter condition of a retrieval business model: field id, compare operator, value type and
 * value, stored as given.
 */
public class WtcFormulaConfigSyncFilterBean {
    private final String fieldId;
    private final String compareType;
    private final String valueType;
    private final String value;

    public WtcFormulaConfigSyncFilterBean(String fieldId, String compareType, String valueType, String value) {
        this.fieldId = fieldId;
        this.compareType = compareType;
        this.valueType = valueType;
        this.value = value;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getCompareType() {
        return compareType;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValue() {
        return value;
    }
}
