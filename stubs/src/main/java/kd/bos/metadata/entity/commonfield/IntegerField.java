// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends Field<kd.bos.entity.property.IntegerProp> {
}
