// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class TelephoneField extends Field<kd.bos.entity.property.TextProp> {
}
