// Stand-in for the host platform.
package kd.bos.metadata.model.plugin;

/** Operations on form models. */
public class AbstractModelOperater {
    /** The model types of forms. */
    public enum OBJECT_TYPE {
        DynamicFormModel
    }
}
