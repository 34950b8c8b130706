// Stand-in for the host platform.
package kd.bos.metadata;

public class AbstractElement {
}
