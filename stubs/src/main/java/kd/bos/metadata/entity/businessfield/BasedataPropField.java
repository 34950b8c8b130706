// Stand-in for the host platform.
package kd.bos.metadata.entity.businessfield;

public class BasedataPropField extends kd.bos.metadata.entity.commonfield.Field<kd.bos.dataentity.metadata.dynamicobject.DynamicProperty> {
}
