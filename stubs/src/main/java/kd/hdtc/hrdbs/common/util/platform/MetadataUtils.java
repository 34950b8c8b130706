// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;

/** Lookups of the platform's metadata by number (unknown numbers give null or nothing). */
public class MetadataUtils {
    public static boolean isExist(String number) {
        return MetadataDao.registered(number) != null;
    }

    public static MainEntityType getMainEntityType(String number) {
        try {
            return EntityMetadataCache.getDataEntityType(number);
        } catch (KDBizException e) {
            return null;
        }
    }

    public static FormMetadata getFormMetadataByNumber(String number) {
        MetadataDao.Registered registered = MetadataDao.registered(number);
        return registered == null ? null : registered.form;
    }

    /** The field items of the entity itself (not of its entries). */
    public static List<EntityItem<?>> getEntityFieldItems(String number) {
        MetadataDao.Registered registered = MetadataDao.registered(number);
        if (registered == null) {
            return new ArrayList<>();
        }
        String entityId = registered.entity.getId();
        return registered.entity.getItems().stream()
                .filter(item -> item instanceof Field && entityId.equals(item.getParentId())).collect(Collectors.toList());
    }

    public static List<String> getFieldNumberList(String number) {
        return getEntityFieldItems(number).stream().map(EntityItem::getKey).collect(Collectors.toList());
    }
}
