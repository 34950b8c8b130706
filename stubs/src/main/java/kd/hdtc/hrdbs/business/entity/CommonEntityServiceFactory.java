// Stand-in for the base module.
package kd.hdtc.hrdbs.business.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An entity service for any entity number (one each). */
public class CommonEntityServiceFactory {
    private static final Map<String, IBaseEntityService> SERVICES = new ConcurrentHashMap<>();

    public static IBaseEntityService getEntityService(String entityNumber) {
        return SERVICES.computeIfAbsent(entityNumber, number -> new AbstractBaseEntityService(number) {
        });
    }
}
