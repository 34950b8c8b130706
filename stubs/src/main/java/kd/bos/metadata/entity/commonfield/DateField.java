// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field<kd.bos.entity.property.DateProp> {
}
