// Stand-in for the host platform: the in-memory record store behind the data stand-ins.
package kd.bos.orm;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class MemoryStore {
    /** Saves the record (and its entries) under its own type's entity number; assigns an id when it has none. */
    public static DynamicObject save(DynamicObject record) {
        throw new UnsupportedOperationException("TODO issue 4");
    }

    /** Every stored record of an entity, loaded (references resolved). */
    public static List<DynamicObject> all(String entityNumber) {
        throw new UnsupportedOperationException("TODO issue 4");
    }

    /** One stored record, loaded, or null. */
    public static DynamicObject load(String entityNumber, Object id) {
        throw new UnsupportedOperationException("TODO issue 4");
    }

    /** Deletes records by id; returns how many were there. */
    public static int delete(String entityNumber, Collection<?> ids) {
        throw new UnsupportedOperationException("TODO issue 4");
    }

    /** The entity numbers that hold records. */
    public static Collection<String> entityNumbers() {
        throw new UnsupportedOperationException("TODO issue 4");
    }
}
