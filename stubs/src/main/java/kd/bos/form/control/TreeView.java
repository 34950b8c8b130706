// Stand-in for the host platform.
package kd.bos.form.control;

public class TreeView {
}
