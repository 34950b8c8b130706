// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field<kd.bos.entity.property.BooleanProp> {
}
