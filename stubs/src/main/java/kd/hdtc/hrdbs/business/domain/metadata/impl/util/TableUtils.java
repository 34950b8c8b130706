// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;

public class TableUtils {
    /** Drops a table: the stored records of the entities kept in that table (also of deleted pages) are deleted. */
    public static void dropTable(String dbRouteKey, String tableName) {
        for (String number : MemoryStore.entityNumbers().toArray(new String[0])) {
            MetadataDao.Registered registered = MetadataDao.registeredOrDeleted(number);
            if (registered != null && registered.type.getAlias().equalsIgnoreCase(tableName)) {
                MemoryStore.delete(number, MemoryStore.all(number).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
            }
        }
    }
}
