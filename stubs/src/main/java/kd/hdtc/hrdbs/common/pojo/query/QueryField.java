// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.query;

/** A field of a query to generate: its number in its entity, caption, entity and list flags. */
public class QueryField {
    private String fieldNumber;
    private String fieldName;
    private QueryEntity queryEntity;
    private boolean visible = true;
    private boolean hyperLink;
    private boolean fastFilter;
    private boolean normalQueryFilter;
    private boolean schemaFilter;
    private boolean tableHeaderFilter;

    public String getFieldNumber() { return fieldNumber; }
    public void setFieldNumber(String fieldNumber) { this.fieldNumber = fieldNumber; }
    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public QueryEntity getQueryEntity() { return queryEntity; }
    public void setQueryEntity(QueryEntity queryEntity) { this.queryEntity = queryEntity; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isHyperLink() { return hyperLink; }
    public void setHyperLink(boolean hyperLink) { this.hyperLink = hyperLink; }
    public boolean isFastFilter() { return fastFilter; }
    public void setFastFilter(boolean fastFilter) { this.fastFilter = fastFilter; }
    public boolean isNormalQueryFilter() { return normalQueryFilter; }
    public void setNormalQueryFilter(boolean normalQueryFilter) { this.normalQueryFilter = normalQueryFilter; }
    public boolean isSchemaFilter() { return schemaFilter; }
    public void setSchemaFilter(boolean schemaFilter) { this.schemaFilter = schemaFilter; }
    public boolean isTableHeaderFilter() { return tableHeaderFilter; }
    public void setTableHeaderFilter(boolean tableHeaderFilter) { this.tableHeaderFilter = tableHeaderFilter; }
}
