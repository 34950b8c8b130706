// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

import kd.bos.isv.ISVService;

public class IsvUtils {
    /** Whether the ISV id is the current ISV's. */
    public static boolean isCurrentIsv(String isv) {
        return ISVService.getISVInfo().getId().equals(isv);
    }

    public static boolean isNotCurrentIsv(String isv) {
        return !isCurrentIsv(isv);
    }
}
