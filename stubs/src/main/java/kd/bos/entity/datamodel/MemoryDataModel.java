// Stand-in for the host platform.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.MemoryStore;

/** An in-memory model: holds one record; until one is given, an empty record of the entity. */
public class MemoryDataModel implements IDataModel {
    private final String entityNumber;
    private DynamicObject data;

    public MemoryDataModel(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @Override
    public DynamicObject getDataEntity() {
        if (data == null) {
            data = new DynamicObject(MemoryStore.type(entityNumber));
        }
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return getDataEntity();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return getDataEntity().getDynamicObjectCollection(entryName);
    }

    /** A property of the main entity, else of one of its entries, by name. */
    @Override
    public IDataEntityProperty getProperty(String name) {
        DynamicObjectType type = getDataEntity().getDataEntityType();
        IDataEntityProperty property = type.getProperty(name);
        for (IDataEntityProperty entry : type.getProperties()) {
            if (property == null && entry instanceof EntryProp) {
                property = ((EntryProp) entry).getDynamicCollectionItemPropertyType().getProperty(name);
            }
        }
        return property;
    }

    @Override
    public void createNewData(DynamicObject data) {
        this.data = data;
    }
}
