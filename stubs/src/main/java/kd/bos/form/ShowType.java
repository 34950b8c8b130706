// Stand-in for the host platform.
package kd.bos.form;

/** How a form is shown. */
public enum ShowType {
    Modal
}
