// Stand-in for the host platform.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls to the services of other apps. Every call is recorded in {@link #CALLS}, in order, as a
 * map with "cloud", "app", "service", "method" and "args" (a list), and is answered by the
 * stand-in of that service method ({@link RemoteAppServices}).
 */
public class DispatchServiceHelper {
    public static final List<Map<String, Object>> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        Object[] given = args == null ? new Object[0] : args;
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("cloud", cloud);
        call.put("app", app);
        call.put("service", service);
        call.put("method", method);
        call.put("args", Arrays.asList(given));
        CALLS.add(call);
        return RemoteAppServices.invoke(app, service, method, given);
    }
}
