/*
 * Holds the entity number, entity name and dotted prefixes used to build field paths for one
 * queried entity. The one-argument constructor derives all of them from a QueryEntityBo. The
 * no-argument constructor leaves every field null for the setters to fill. The fields are
 * package-private, so classes in this package can also read and write them directly.
 */
package kd.hdtc.hrbm.business.domain.extcase.bo;

public class ParserParam {
    QueryEntityBo queryEntityBo;
    /**标识-主子实体*/
    String entityNumber;
    String entityName;

    /**全字段前缀*/
    String fullFieldNumberPrefix;
    String fullFieldNamePrefix;

    /**SQL字段前缀*/
    String queryFieldNumberPrefix;

    public ParserParam() {
    }

    /**
     * For example, entity number "a" and name "A" give full prefixes "a." and "A.". The query
     * prefix is "" for the main entity and "a." otherwise, so main-entity fields are queried
     * without a prefix. The argument must not be null.
     */
    public ParserParam(QueryEntityBo queryEntityBo) {
        this.queryEntityBo = queryEntityBo;
        this.fullFieldNumberPrefix = queryEntityBo.getEntityNumber() + ".";
        this.fullFieldNamePrefix = queryEntityBo.getEntityName() + ".";
        this.queryFieldNumberPrefix = queryEntityBo.getMainEntity() ? "" :  queryEntityBo.getEntityNumber() + ".";
        this.entityName = queryEntityBo.getEntityName();
        this.entityNumber = queryEntityBo.getEntityNumber();
    }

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

    public QueryEntityBo getQueryEntityBo() {
        return queryEntityBo;
    }

    public void setQueryEntityBo(QueryEntityBo queryEntityBo) {
        this.queryEntityBo = queryEntityBo;
    }

    public String getFullFieldNumberPrefix() {
        return fullFieldNumberPrefix;
    }

    public void setFullFieldNumberPrefix(String fullFieldNumberPrefix) {
        this.fullFieldNumberPrefix = fullFieldNumberPrefix;
    }

    public String getFullFieldNamePrefix() {
        return fullFieldNamePrefix;
    }

    public void setFullFieldNamePrefix(String fullFieldNamePrefix) {
        this.fullFieldNamePrefix = fullFieldNamePrefix;
    }

    public String getQueryFieldNumberPrefix() {
        return queryFieldNumberPrefix;
    }

    public void setQueryFieldNumberPrefix(String queryFieldNumberPrefix) {
        this.queryFieldNumberPrefix = queryFieldNumberPrefix;
    }
}
