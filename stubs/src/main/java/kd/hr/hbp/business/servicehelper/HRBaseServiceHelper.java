// Stand-in for the host platform.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Reads and writes the records of one entity in the store; select lists are accepted, whole records come back. */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MemoryStore.type(entityName));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> found = MemoryStore.query(entityName, filters, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public DynamicObject queryOne(Object pk) {
        return MemoryStore.load(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    /** The records with these ids that exist, in the given order. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = MemoryStore.load(entityName, pk);
            if (record != null) {
                found.add(record);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    /** Saves each record (under its own type) and returns their ids. */
    public Object[] save(DynamicObject[] records) {
        Object[] pks = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            pks[i] = MemoryStore.save(records[i]).getPkValue();
        }
        return pks;
    }

    public void delete(Object[] pks) {
        MemoryStore.delete(entityName, Arrays.asList(pks));
    }
}
