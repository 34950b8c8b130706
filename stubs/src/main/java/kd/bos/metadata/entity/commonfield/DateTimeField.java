// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class DateTimeField extends Field<kd.bos.entity.property.DateTimeProp> {
}
