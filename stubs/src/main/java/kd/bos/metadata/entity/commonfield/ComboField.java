// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class ComboField extends Field<kd.bos.entity.property.ComboProp> {
}
