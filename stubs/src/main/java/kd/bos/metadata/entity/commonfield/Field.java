// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class Field<T> extends kd.bos.metadata.entity.EntityItem<T> {
}
