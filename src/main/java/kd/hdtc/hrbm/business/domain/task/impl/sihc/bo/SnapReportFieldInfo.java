/*
 * Mutable pair holding the display name and field number of a snapshot report field, with no
 * behaviour beyond getters and setters.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc.bo;

/**
 * 快照报表字段：显示名称和字段编码
 */
public class SnapReportFieldInfo {

    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
