// Stand-in for the host platform.
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.orm.MemoryStore;

/** Facts about the history models of entities. */
public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /**
     * "1" when the entity keeps a time-based history (its type has the business validity
     * fields bsed and bsled), otherwise "0".
     */
    public String entityInhRelation(String entityNumber) {
        boolean timeBased = MemoryStore.type(entityNumber).getProperty("bsed") != null
            && MemoryStore.type(entityNumber).getProperty("bsled") != null;
        return timeBased ? "1" : "0";
    }
}
