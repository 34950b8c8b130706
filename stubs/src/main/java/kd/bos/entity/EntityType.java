// Stand-in for the host platform.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PKFieldProp;

/** An entity (or entry) type: number, display name, table alias, primary key and its properties. */
public class EntityType extends DynamicObjectType {
    private final LocaleString displayName;
    private final String alias;
    private PKFieldProp primaryKey;

    public EntityType(String name, LocaleString displayName, String alias) {
        super(name);
        this.displayName = displayName;
        this.alias = alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getAlias() {
        return alias;
    }

    public PKFieldProp getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PKFieldProp primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) super.getProperty(name);
    }

    /** The field properties of this type by name (entries left out). */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().stream().filter(p -> !(p instanceof EntryProp)).forEach(p -> fields.put(p.getName(), p));
        return fields;
    }
}
