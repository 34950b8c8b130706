// Stand-in for the host platform.
package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;
import kd.bos.isv.ISVService;

public interface ISVServiceHelper {
    static ISVInfo getISVInfo() {
        return ISVService.getISVInfo();
    }

    /** True when the current ISV is the platform maker's own ("kingdee"). */
    static boolean isKingdeeISV() {
        return "kingdee".equals(getISVInfo().getId());
    }
}
