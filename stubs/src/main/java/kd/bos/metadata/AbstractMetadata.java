// Stand-in for the host platform.
package kd.bos.metadata;

/** Entity or form metadata of one number: an element that belongs to a biz app. */
public class AbstractMetadata extends AbstractElement {
    private String bizappId;

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }
}
