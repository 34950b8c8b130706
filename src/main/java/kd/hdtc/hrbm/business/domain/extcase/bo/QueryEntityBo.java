/*
 * Mutable holder describing one entity that takes part in a query: its number, its display name
 * and whether it is the main entity.
 */
package kd.hdtc.hrbm.business.domain.extcase.bo;

/**
 * 查询实体：实体编码、名称及是否主实体
 */
public class QueryEntityBo {

    private String entityNumber;
    private String entityName;
    /**
     * Boxed Boolean, so it stays null until set, and unboxing it in a condition on an unset bean
     * throws a NullPointerException.
     */
    private Boolean mainEntity;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Boolean getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(Boolean mainEntity) {
        this.mainEntity = mainEntity;
    }
}
