// Stand-in for the host platform.
package kd.bos.entity.property;

public class PictureProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
}
