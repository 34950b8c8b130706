// Stand-in for the host platform.
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/** Calls to the services of other apps, through {@link DispatchServiceHelper} (which records them). */
public class HRMServiceHelper {
    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        return DispatchServiceHelper.invokeBizService(cloud, app, service, method, args);
    }

    /** A service of an app of the HR cloud ("hr"). */
    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        return DispatchServiceHelper.invokeBizService("hr", app, service, method, args);
    }
}
