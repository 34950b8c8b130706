// Stand-in for the host platform.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;

/** A reference field to a base entity. */
public class BasedataField extends kd.bos.metadata.entity.commonfield.Field<kd.bos.entity.property.BasedataProp> {
    private String baseEntityId;

    /** The base entity's metadata id (it may be given by number, or registered after this field). */
    public String getBaseEntityId() {
        String id = MetadataDao.getIdByNumber(baseEntityId, MetaCategory.Entity);
        return id == null ? baseEntityId : id;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The base entity's metadata, or null when it is not registered. */
    public EntityMetadata getRefBaseEntityMeta() {
        String id = getBaseEntityId();
        return MetadataDao.getNumberById(id) == null ? null : (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
    }
}
