// Stand-in for the host platform.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/** A registered entity: app, route and inheritance besides the type's own members. */
public class MainEntityType extends EntityType {
    private final String appId;
    private final String bizAppNumber;
    private final String dbRouteKey;
    private final String inheritPath;

    public MainEntityType(String name, LocaleString displayName, String alias, String appId, String bizAppNumber,
            String dbRouteKey, String inheritPath) {
        super(name, displayName, alias);
        this.appId = appId;
        this.bizAppNumber = bizAppNumber;
        this.dbRouteKey = dbRouteKey;
        this.inheritPath = inheritPath;
    }

    public String getAppId() {
        return appId;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    /** Ids of the entities this one inherits from, comma separated (null when none). */
    public String getInheritPath() {
        return inheritPath;
    }

    /** This type under its own name and each entry's row type under the entry key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        getProperties().stream().filter(p -> p instanceof EntryProp)
                .forEach(p -> entities.put(p.getName(), ((EntryProp) p).getDynamicCollectionItemPropertyType()));
        return entities;
    }

    /** The fields of this type and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getAllEntities().values().forEach(type -> fields.putAll(type.getFields()));
        return fields;
    }
}
