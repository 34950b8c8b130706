// Stand-in for the host platform.
package kd.bos.dataentity.utils;

/** The library's ObjectUtils methods (org.apache.commons.lang3). */
public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
