// Stand-in for the host platform.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A field property that can serve as a primary key (long and text ones); the entity's key is registered first. */
public class PKFieldProp extends DynamicProperty {
    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The value type: text here, long for LongProp. */
    public Class<?> getPropertyType() {
        return String.class;
    }
}
