/*
 * Serializable carrier for the roster entity number, the display name and the snapshot field list
 * that SnapCadreRosterHelper.getSnapReportEntityInfo fills in.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc.bo;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 快照报表实体信息
 *
 */
public class SnapReportEntityInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 实体编码
     */
    private String number;
    /**
     * 实体名称
     */
    private Object name;

    /**
     * 字段列表
     */
    private List<SnapReportFieldInfo> snapReportFieldInfoList;
    
    public SnapReportEntityInfo() {
    }

    @Override
    public String toString() {
        return "SnapReportEntityInfo{" +
            "number='" + number + '\'' +
            ", name=" + name +
            ", snapReportFieldInfoList=" + snapReportFieldInfoList +
            '}';
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Name is typed as Object; the helper stores the business model name string here.
     */
    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public List<SnapReportFieldInfo> getSnapReportFieldInfoList() {
        // Never returns null: an unset list, as left when the report had no snapshot entries,
        // reads as an immutable empty list.
        return snapReportFieldInfoList == null ? Collections.emptyList() : snapReportFieldInfoList;
    }

    /**
     * Keeps a reference to the given list itself, so later changes by the caller show through the
     * getter.
     */
    public void setSnapReportFieldInfoList(List<SnapReportFieldInfo> snapReportFieldInfoList) {
        this.snapReportFieldInfoList = snapReportFieldInfoList;
    }
}
