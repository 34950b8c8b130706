// Stand-in for the host platform.
package kd.bos.metadata.model.plugin;

public class AbstractModelOperater {
}
