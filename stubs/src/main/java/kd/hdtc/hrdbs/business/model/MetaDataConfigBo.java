// Stand-in for the base module.
package kd.hdtc.hrdbs.business.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;

/**
 * One table of an entity type for preset SQL: the main table, a table group's table (alias + "_" +
 * group) or an entry's table, with its key and columns, the filter of its rows and its references to
 * the keys of another table ("table.column" -> "APPID.TABLE.KEYCOLUMN").
 */
public class MetaDataConfigBo {
    private final EntityType entityType;
    private final String tableGroup;
    private final String appId;
    private final String dbRouteKey;
    private final List<IDataEntityProperty> propList = new ArrayList<>();
    private final Map<String, String> referenceMap = new LinkedHashMap<>();
    private String where;

    public MetaDataConfigBo(MainEntityType entityType, String tableGroup) {
        this(entityType, tableGroup, entityType.getAppId(), entityType.getDBRouteKey());
    }

    MetaDataConfigBo(EntityType entityType, String tableGroup, String appId, String dbRouteKey) {
        this.entityType = entityType;
        this.tableGroup = tableGroup;
        this.appId = appId;
        this.dbRouteKey = dbRouteKey;
        entityType.getProperties().stream().filter(p -> !(p instanceof EntryProp)).forEach(propList::add);
        if (tableGroup != null && entityType.getPrimaryKey() != null) {
            // a table group's table holds the main key too
            LongProp key = new LongProp();
            key.setName(entityType.getPrimaryKey().getName());
            key.setAlias(entityType.getPrimaryKey().getAlias());
            key.setTableGroup(tableGroup);
            propList.add(key);
        }
    }

    EntityType getEntityType() {
        return entityType;
    }

    /** Makes this table's rows those of the parent table's keys: its column named like the parent key. */
    void referTo(MetaDataConfigBo parent) {
        IDataEntityProperty parentKey = parent.getPkList().get(0);
        LongProp column = new LongProp();
        column.setName(parentKey.getName());
        column.setAlias(parentKey.getAlias());
        propList.add(column);
        referenceMap.put(getAlias() + "." + parentKey.getAlias(), parent.getAppId() + "." + parent.getAlias() + "." + parentKey.getAlias());
    }

    public String getAlias() {
        return tableGroup == null ? entityType.getAlias() : entityType.getAlias() + "_" + tableGroup;
    }

    public String getTableGroup() {
        return tableGroup;
    }

    public String getAppId() {
        return appId;
    }

    public String getDbRouteKey() {
        return dbRouteKey;
    }

    public List<IDataEntityProperty> getPkList() {
        List<IDataEntityProperty> pkList = new ArrayList<>();
        if (entityType.getPrimaryKey() != null) {
            pkList.add(entityType.getPrimaryKey());
        }
        return pkList;
    }

    public List<IDataEntityProperty> getPropList() {
        return propList;
    }

    public Map<String, String> getReferenceMap() {
        return referenceMap;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }
}
