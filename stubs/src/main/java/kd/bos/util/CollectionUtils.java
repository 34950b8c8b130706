// Stand-in for the host platform.
package kd.bos.util;

public class CollectionUtils {
}
