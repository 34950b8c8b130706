// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.metadata;

/** The generator's result: the generated metadata's number, id and version, or the failure. */
public class MetadataGenResult {
    private final boolean success;
    private final String entityNumber;
    private final String entityId;
    private final String versionNumber;
    private final Throwable throwable;

    public MetadataGenResult(String entityNumber, String entityId, String versionNumber) {
        this(true, entityNumber, entityId, versionNumber, null);
    }

    public MetadataGenResult(Throwable throwable) {
        this(false, null, null, null, throwable);
    }

    private MetadataGenResult(boolean success, String entityNumber, String entityId, String versionNumber, Throwable throwable) {
        this.success = success;
        this.entityNumber = entityNumber;
        this.entityId = entityId;
        this.versionNumber = versionNumber;
        this.throwable = throwable;
    }

    public boolean isSuccess() { return success; }
    public String getEntityNumber() { return entityNumber; }
    public String getEntityId() { return entityId; }
    public String getVersionNumber() { return versionNumber; }
    public Throwable getThrowable() { return throwable; }

    @Override
    public String toString() {
        return success ? "success " + entityNumber + " " + entityId + " v" + versionNumber : "failed: " + throwable;
    }
}
