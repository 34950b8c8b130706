// Stand-in for the host platform.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType implements kd.bos.dataentity.metadata.IDataEntityType {
}
