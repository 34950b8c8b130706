// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.ArrayList;
import java.util.List;

/** The input of the query generator: the query entity (main and joined entities, fields) and its list. */
public class QueryGenParam {
    private String number;
    private String name;
    private String appId;
    private String unit;
    private QueryEntity mainEntity;
    private List<QueryEntity> subQueryEntityList = new ArrayList<>();
    private List<QueryField> queryFieldList = new ArrayList<>();
    private QueryList queryList;
    private HRCSQuerySchema hrcsQuerySchema;
    private Object entityOperationList;
    private Object permissionItemsList;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public QueryEntity getMainEntity() { return mainEntity; }
    public void setMainEntity(QueryEntity mainEntity) { this.mainEntity = mainEntity; }
    public List<QueryEntity> getSubQueryEntityList() { return subQueryEntityList; }
    public void setSubQueryEntityList(List<QueryEntity> subQueryEntityList) { this.subQueryEntityList = subQueryEntityList; }
    public List<QueryField> getQueryFieldList() { return queryFieldList; }
    public void setQueryFieldList(List<QueryField> queryFieldList) { this.queryFieldList = queryFieldList; }
    public QueryList getQueryList() { return queryList; }
    public void setQueryList(QueryList queryList) { this.queryList = queryList; }
    public HRCSQuerySchema getHrcsQuerySchema() { return hrcsQuerySchema; }
    public void setHrcsQuerySchema(HRCSQuerySchema hrcsQuerySchema) { this.hrcsQuerySchema = hrcsQuerySchema; }
    public Object getEntityOperationList() { return entityOperationList; }
    public void setEntityOperationList(Object entityOperationList) { this.entityOperationList = entityOperationList; }
    public Object getPermissionItemsList() { return permissionItemsList; }
    public void setPermissionItemsList(Object permissionItemsList) { this.permissionItemsList = permissionItemsList; }
}
