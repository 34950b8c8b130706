// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class MuliLangTextField extends Field<kd.bos.entity.property.MuliLangTextProp> {
}
