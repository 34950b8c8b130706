// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class TimeField extends Field<kd.bos.entity.property.DateTimeProp> {
}
