// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class BigIntField extends Field<kd.bos.entity.property.LongProp> {
}
