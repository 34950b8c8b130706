/*
 * Pairs a field id with a sort type string for one sort entry of a formula sync item. The
 * constructor sets both, and the setters can later replace either, with no check on the values.
 */
package kd.hdtc.hrbm.business.domain.extcase.bean;

public class WtcFormulaConfigSyncSortBean {
    private String fieldId;
    private String sortType;

    public WtcFormulaConfigSyncSortBean(String fieldId, String sortType) {
        this.fieldId = fieldId;
        this.sortType = sortType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
