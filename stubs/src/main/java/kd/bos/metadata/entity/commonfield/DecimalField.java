// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field<kd.bos.entity.property.DecimalProp> {
    private int scale = 2;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
