// Stand-in for the host platform.
package kd.hr.hbp.business.service.rp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The relate panel sets the host caches per entity type; here only their clearing is recorded. */
public class HRRelatePanelSetFactory {
    /** The entity type ids whose cached panel sets were cleared, in order. */
    public static final List<String> CLEARED = Collections.synchronizedList(new ArrayList<>());

    public static void clearHRRelatePanelSetMap(String entityTypeId) {
        CLEARED.add(entityTypeId);
    }
}
