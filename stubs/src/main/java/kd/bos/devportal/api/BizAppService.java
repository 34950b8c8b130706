// Stand-in for the host platform.
package kd.bos.devportal.api;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;

/** Apps are the store's "bos_devportal_bizapp" records. */
public class BizAppService {
    private static final String APP = "bos_devportal_bizapp";

    public DynamicObjectCollection getAllBizApps() {
        DynamicObjectCollection apps = new DynamicObjectCollection(MemoryStore.type(APP), null);
        apps.addAll(MemoryStore.all(APP));
        return apps;
    }
}
