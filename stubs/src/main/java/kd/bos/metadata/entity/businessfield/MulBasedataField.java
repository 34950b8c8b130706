// Stand-in for the host platform.
package kd.bos.metadata.entity.businessfield;

/** A multi-select reference field to a base entity. */
public class MulBasedataField extends kd.bos.metadata.entity.commonfield.Field<kd.bos.entity.property.MulBasedataProp> {
    private String baseEntityId;

    /** The base entity's metadata id (it may be given by number, or registered after this field). */
    public String getBaseEntityId() {
        String id = kd.bos.metadata.dao.MetadataDao.getIdByNumber(baseEntityId, kd.bos.metadata.dao.MetaCategory.Entity);
        return id == null ? baseEntityId : id;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
