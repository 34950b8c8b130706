// Stand-in for the host platform.
package kd.bos.isv;

/** The current developer (ISV). */
public class ISVInfo {
    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
