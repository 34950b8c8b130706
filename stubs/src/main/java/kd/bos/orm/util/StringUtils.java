// Stand-in for the host platform.
package kd.bos.orm.util;

/** The library's StringUtils methods (org.apache.commons.lang3). */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
