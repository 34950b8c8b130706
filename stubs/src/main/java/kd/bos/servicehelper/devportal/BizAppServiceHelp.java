// Stand-in for the host platform.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

/** Apps are the store's "bos_devportal_bizapp" records. */
public class BizAppServiceHelp {
    /** The id of the app with that number, or null when there is none. */
    public static String getAppIdByAppNumber(String number) {
        for (DynamicObject app : MemoryStore.all("bos_devportal_bizapp")) {
            if (number != null && number.equals(app.getString("number"))) {
                return app.getString("id");
            }
        }
        return null;
    }
}
