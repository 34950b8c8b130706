/*
 * Mutable carrier for one switch registry record: number, name, entity, business app, the old and
 * new operation, operation type, permission item and enable status, all held as strings and filled
 * through setters.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

/**
 * 生成交换注册表BO
 */
public class SwitchRegistryBo {

    private String number;

    private String name;

    private String entity;

    private String bizapp;

    private String oldOp;

    private String newOp;

    private String opType;

    private String permItem;

    /**
     * Kept as a String, so the status is passed as its text value and not as a boolean.
     */
    private String enableStatus;

    /**
     * Every field starts null and nothing checks that required values are set, so code that reads
     * these values must handle missing ones.
     */
    public SwitchRegistryBo() {
    }

    // getter and setter

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getBizapp() {
        return bizapp;
    }

    public void setBizapp(String bizapp) {
        this.bizapp = bizapp;
    }

    public String getOldOp() {
        return oldOp;
    }

    public void setOldOp(String oldOp) {
        this.oldOp = oldOp;
    }

    public String getNewOp() {
        return newOp;
    }

    public void setNewOp(String newOp) {
        this.newOp = newOp;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getPermItem() {
        return permItem;
    }

    public void setPermItem(String permItem) {
        this.permItem = permItem;
    }

    public String getEnableStatus() {
        return enableStatus;
    }

    public void setEnableStatus(String enableStatus) {
        this.enableStatus = enableStatus;
    }
}
