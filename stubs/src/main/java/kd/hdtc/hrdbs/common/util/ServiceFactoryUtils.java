// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.ClassPathResources;

public class ServiceFactoryUtils {
    /**
     * Scans the packages (the map's keys) and their "impl" subpackages on the class path and maps
     * the simple name of each interface declared in a scanned package to the name of the concrete
     * class found there that implements it (one naming it in its implements clause wins).
     */
    public static Map<String, String> getServiceInfo(Map<String, String> packages) {
        List<Class<?>> interfaces = new ArrayList<>();
        List<Class<?>> classes = new ArrayList<>();
        for (String pkg : packages.keySet()) {
            for (String folder : new String[] {pkg, pkg + ".impl"}) {
                for (String file : ClassPathResources.list(folder.replace('.', '/'), ".class")) {
                    Class<?> type = load(file.substring(0, file.length() - ".class".length()).replace('/', '.'));
                    if (type != null && type.isInterface()) {
                        if (folder.equals(pkg)) {
                            interfaces.add(type);
                        }
                    } else if (type != null && !Modifier.isAbstract(type.getModifiers())) {
                        classes.add(type);
                    }
                }
            }
        }
        Map<String, String> services = new HashMap<>();
        for (Class<?> service : interfaces) {
            for (Class<?> type : classes) {
                boolean direct = Arrays.asList(type.getInterfaces()).contains(service);
                if (service.isAssignableFrom(type) && (direct || !services.containsKey(service.getSimpleName()))) {
                    services.put(service.getSimpleName(), type.getName());
                }
            }
        }
        return services;
    }

    private static Class<?> load(String className) {
        if (className.contains("$")) {
            return null;
        }
        try {
            return Class.forName(className, false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
