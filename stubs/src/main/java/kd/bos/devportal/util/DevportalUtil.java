// Stand-in for the host platform.
package kd.bos.devportal.util;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;

/** Developer portal operations. */
public class DevportalUtil {
    /**
     * Deletes a page: its design record (of metaEntity, e.g. "bos_formmeta", by id) and the
     * record of its entity ("bos_entityobject", keyed by the page's number); the page's number is
     * unregistered from the metadata.
     */
    public static void deletePage(String pageId, String bizAppId, boolean deleteExtends, String isvId,
            String status, String nodeType, String metaEntity) {
        DynamicObject page = MemoryStore.load(metaEntity, pageId);
        MemoryStore.delete(metaEntity, Collections.singletonList(pageId));
        if (page != null) {
            MemoryStore.delete("bos_entityobject", Collections.singletonList(page.getString("number")));
            MetadataDao.unregister(page.getString("number"));
        }
    }
}
