/*
 * Describes one field offered for querying: its number and name, the full number and name, the
 * number used in the query, its owning entity, type, alias and dropdown options. For fields nested
 * in a complex property, it also records that property's type and the query field the field
 * belongs to. Every member is a plain getter or setter with no validation, so each value is
 * whatever the builder set: null by default, and false for isComplexType.
 */
package kd.hdtc.hrbm.business.domain.extcase.bo;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class QueryFieldBo {
    private String fieldNumber;

    private String fullFieldNumber;
    /**名称是实体名称+属性名称 */
    private String fullFieldName;

    private String queryFieldNumber;
    private String entityNumber;
    private String entityName;

    private String fieldName;
    private String fieldAlias;
    /**属性类型*/
    private String fieldType;
    /**下拉选项集合*/
    private List<JSONObject> comboItemList;
    /**是否是复杂属性*/
    private boolean isComplexType;
    /**基础实体标识*/
    private String baseEntityName;

    /**所属复杂属性类型 */
    private String belongComplexFieldType;

    /**所属查询属性名称 */
    private String belongQueryField;

    public String getBelongQueryField() {
        return belongQueryField;
    }

    public void setBelongQueryField(String belongQueryField) {
        this.belongQueryField = belongQueryField;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFullFieldNumber() {
        return fullFieldNumber;
    }

    public void setFullFieldNumber(String fullFieldNumber) {
        this.fullFieldNumber = fullFieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getQueryFieldNumber() {
        return queryFieldNumber;
    }

    public void setQueryFieldNumber(String queryFieldNumber) {
        this.queryFieldNumber = queryFieldNumber;
    }

    public List<JSONObject> getComboItemList() {
        return comboItemList;
    }

    public void setComboItemList(List<JSONObject> comboItemList) {
        this.comboItemList = comboItemList;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The setter is named setComplexType, so bean tools see this property as complexType rather
     * than isComplexType.
     */
    public boolean isComplexType() {
        return isComplexType;
    }

    public void setComplexType(boolean complexType) {
        isComplexType = complexType;
    }

    /**
     * Returns the same String as getBaseEntityName below; both read baseEntityName.
     */
    public String isBaseEntityName() {
        return baseEntityName;
    }

    public void setBaseEntityName(String baseEntityName) {
        this.baseEntityName = baseEntityName;
    }

    public String getBaseEntityName() {
        return baseEntityName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public void setFullFieldName(String fullFieldName) {
        this.fullFieldName = fullFieldName;
    }

    public String getBelongComplexFieldType() {
        return belongComplexFieldType;
    }

    public void setBelongComplexFieldType(String belongComplexFieldType) {
        this.belongComplexFieldType = belongComplexFieldType;
    }
}
