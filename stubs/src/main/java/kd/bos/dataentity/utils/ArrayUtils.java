// Stand-in for the host platform.
package kd.bos.dataentity.utils;

/** The library's ArrayUtils methods (org.apache.commons.lang3). */
public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
