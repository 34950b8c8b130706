// Stand-in for the host platform.
package kd.bos.dataentity.metadata.dynamicobject;

/** A property holding a referenced record; its id is also readable as "name_id". */
public class DynamicComplexProperty extends DynamicProperty {
    public String getRefIdPropName() {
        return getName() + "_id";
    }
}
