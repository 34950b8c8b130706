// Stand-in for the host platform.
package kd.bos.metadata.entity.commonfield;

/** A field item: its column (empty for a virtual field), must-input flag and features. */
public class Field<T> extends kd.bos.metadata.entity.EntityItem<T> {
    private String fieldName;
    private boolean mustInput;
    private final Features features = new Features();

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Features getFeatures() {
        return features;
    }

    /** What the field takes part in. */
    public static class Features {
        private boolean importable = true;

        public boolean isImportable() {
            return importable;
        }

        public void setImportable(boolean importable) {
            this.importable = importable;
        }
    }
}
