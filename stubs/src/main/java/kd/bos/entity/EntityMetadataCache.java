// Stand-in for the host platform.
package kd.bos.entity;

public class EntityMetadataCache {
    /** Registers host metadata given as data (HostExample's data file, test resources). */
    public static void loadHostMetadata(com.alibaba.fastjson.JSONArray entities) {
        throw new UnsupportedOperationException("TODO issue 5");
    }
}
