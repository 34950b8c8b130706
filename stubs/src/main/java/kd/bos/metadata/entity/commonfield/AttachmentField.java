// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class AttachmentField extends Field<kd.bos.dataentity.metadata.dynamicobject.DynamicProperty> {
}
