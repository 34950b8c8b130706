// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;

public class MetadataUtils {
    /** Ids of the extension apps (bos_devportal_bizapp records whose masterid is one of the apps). */
    public static Set<String> getExtAppInfoByAppIds(Set<String> appIds) {
        return MemoryStore.all("bos_devportal_bizapp").stream().filter(app -> appIds.contains(app.getString("masterid")))
                .map(app -> app.getString("id")).collect(Collectors.toSet());
    }

    /** The entity types whose tables hold the number's data (none for an unknown number). */
    public static List<MainEntityType> getEntityTypeList(String number) {
        MetadataDao.Registered registered = MetadataDao.registered(number);
        return registered == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(registered.type));
    }

    public static MainEntityType getMainEntityType(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }
}
