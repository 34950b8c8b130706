// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class PictureField extends Field<kd.bos.entity.property.PictureProp> {
}
