// Stand-in for the host platform.
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {
    @Override
    public Class<?> getPropertyType() {
        return long.class;
    }
}
