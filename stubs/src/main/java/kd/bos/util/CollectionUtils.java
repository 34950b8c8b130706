// Stand-in for the host platform.
package kd.bos.util;

/** The library's CollectionUtils methods (org.apache.commons.collections). */
public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
