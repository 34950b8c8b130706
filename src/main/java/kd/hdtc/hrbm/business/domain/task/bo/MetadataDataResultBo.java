/*
 * Value object for one piece of dynamic metadata produced by a sync: its id, number, version
 * number and metadata type. The constructors fill only id and number, and optionally the type, so
 * versionNumber is always left for the setter. equals and hashCode compare all four fields, so two
 * results are equal only when their versions match as well.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import java.util.Objects;

import kd.hdtc.hrbm.common.enums.MetadataTypeEnum;

/**
 * 同步结果数据：动态元数据的ID、编码、版本号及类型
 */
public class MetadataDataResultBo {

    private String id;
    private String number;
    private String versionNumber;
    private MetadataTypeEnum metadataType;

    /**
     * Leaves every field null.
     */
    public MetadataDataResultBo() {
    }

    public MetadataDataResultBo(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public MetadataDataResultBo(String id, String number, MetadataTypeEnum metadataType) {
        this(id, number);
        this.metadataType = metadataType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public MetadataTypeEnum getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(MetadataTypeEnum metadataType) {
        this.metadataType = metadataType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof check also rejects null and lets a subclass instance compare equal.
        if (!(o instanceof MetadataDataResultBo)) {
            return false;
        }
        MetadataDataResultBo other = (MetadataDataResultBo) o;
        // Enum constants are singletons, so == is enough for metadataType and also handles null on
        // either side.
        return Objects.equals(id, other.id) && Objects.equals(number, other.number)
            && Objects.equals(versionNumber, other.versionNumber) && metadataType == other.metadataType;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares; changing any of them after the object is
        // put in a HashSet, or used as a HashMap key, makes that entry unreachable.
        return Objects.hash(id, number, versionNumber, metadataType);
    }
}
