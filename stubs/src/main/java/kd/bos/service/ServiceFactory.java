// Stand-in for the host platform.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Host services by class: one instance of each, made by its no-argument constructor. */
public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no host service " + t.getName(), e);
            }
        }));
    }
}
