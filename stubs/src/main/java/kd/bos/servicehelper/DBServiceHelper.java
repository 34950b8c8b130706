// Stand-in for the host platform.
package kd.bos.servicehelper;

import kd.bos.id.ID;

public class DBServiceHelper {
    public static long genGlobalLongId() {
        return ID.genLongId();
    }
}
