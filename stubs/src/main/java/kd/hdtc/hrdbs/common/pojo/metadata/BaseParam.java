// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.metadata;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;

/** What to generate: number, name, kind, parent (its metadata id), app (id or number), biz unit, model type, table. */
public class BaseParam {
    private String metadataNumber;
    private String metadataName;
    private MetadataGenTypeEnum type;
    private String parentId;
    private String appId;
    private String bizUnitId;
    private String modelType;
    private String tableName;
    private boolean autoTableName = true;

    public String getMetadataNumber() { return metadataNumber; }
    public void setMetadataNumber(String metadataNumber) { this.metadataNumber = metadataNumber; }
    public String getMetadataName() { return metadataName; }
    public void setMetadataName(String metadataName) { this.metadataName = metadataName; }
    public MetadataGenTypeEnum getType() { return type; }
    public void setType(MetadataGenTypeEnum type) { this.type = type; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getBizUnitId() { return bizUnitId; }
    public void setBizUnitId(String bizUnitId) { this.bizUnitId = bizUnitId; }
    public String getModelType() { return modelType; }
    public void setModelType(String modelType) { this.modelType = modelType; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public boolean isAutoTableName() { return autoTableName; }
    public void setAutoTableName(boolean autoTableName) { this.autoTableName = autoTableName; }

    /** Without a table name, the table is named by the metadata number itself, not a generated "tk_" name. */
    public void cancelAutoTableName() {
        this.autoTableName = false;
    }
}
