// Stand-in for the host platform.
package kd.bos.entity.property;

public class DateProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
}
