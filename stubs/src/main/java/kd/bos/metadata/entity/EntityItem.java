// Stand-in for the host platform.
package kd.bos.metadata.entity;

/** An item of entity metadata (the entity, an entry or a field), under its parent item. */
public class EntityItem<T> extends kd.bos.metadata.AbstractElement {
    private String parentId;
    private boolean inherit;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** True for an item taken over from the parent entity. */
    public boolean isInherit() {
        return inherit;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }
}
