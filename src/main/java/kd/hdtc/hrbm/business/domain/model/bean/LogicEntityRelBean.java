/*
 * Plain mutable carrier for one logical-entity relation configuration. It holds the entity's id,
 * number and name, the bill metadata number and name, and the main table with its display name.
 */
package kd.hdtc.hrbm.business.domain.model.bean;

/**
 * 逻辑实体关联配置信息
 */
public class LogicEntityRelBean {

    /**
     * 逻辑实体id
     */
    private Long logicEntityId;

    /**
     * 逻辑实体编码
     */
    private String logicEntityNumber;

    /**
     * 逻辑实体名称
     */
    private String logicEntityName;

    /**
     * 单据元数据
     */
    private String metadataNum;

    /**
     * 元数据名称
     */
    private String metadataName;

    /**
     * 主表
     */
    private String table;
    /**
     * 主表名称
     */
    private String tableName;

    /**
     * The id is a Long rather than a long, so an unset id reads as null instead of zero.
     */
    public Long getLogicEntityId() {
        return logicEntityId;
    }

    public void setLogicEntityId(Long logicEntityId) {
        this.logicEntityId = logicEntityId;
    }

    /**
     * The metadata number and metadataName are set through separate setters, so a caller that
     * needs both must fill both.
     */
    public String getMetadataNum() {
        return metadataNum;
    }

    public void setMetadataNum(String metadataNum) {
        this.metadataNum = metadataNum;
    }

    /**
     * table holds the main table identifier and tableName holds its display name. They are set
     * separately, and nothing keeps the two in step.
     */
    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getLogicEntityNumber() {
        return logicEntityNumber;
    }

    public void setLogicEntityNumber(String logicEntityNumber) {
        this.logicEntityNumber = logicEntityNumber;
    }

    public String getLogicEntityName() {
        return logicEntityName;
    }

    public void setLogicEntityName(String logicEntityName) {
        this.logicEntityName = logicEntityName;
    }

    public String getMetadataName() {
        return metadataName;
    }

    public void setMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }
}
