// Stand-in for the host platform.
package kd.hr.hbp.common.util;

/** The library's ArrayUtils methods (org.apache.commons.lang3). */
public class HRArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
