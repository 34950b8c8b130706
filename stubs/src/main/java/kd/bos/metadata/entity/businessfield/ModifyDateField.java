// Stand-in for the host platform.
package kd.bos.metadata.entity.businessfield;

public class ModifyDateField extends kd.bos.metadata.entity.commonfield.Field<kd.bos.entity.property.DateTimeProp> {
}
