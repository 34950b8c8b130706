// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field<kd.bos.entity.property.TextProp> {
    private int minLength;
    private int maxLength = 255;

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
