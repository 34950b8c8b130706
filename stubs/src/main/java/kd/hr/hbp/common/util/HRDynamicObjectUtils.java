// Stand-in for the host platform.
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {
    /** Copies every value of source to target except the ignored names; entry rows are copied as new rows. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoredNames) {
        for (Map.Entry<String, Object> value : source.getValues().entrySet()) {
            String name = value.getKey();
            if (ignoredNames != null && ignoredNames.contains(name)) {
                continue;
            }
            if (value.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                source.getDynamicObjectCollection(name).forEach(row -> copy(row, rows.addNew(), ignoredNames));
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
