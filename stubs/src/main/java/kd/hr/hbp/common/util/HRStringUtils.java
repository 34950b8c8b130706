// Stand-in for the host platform.
package kd.hr.hbp.common.util;

/** The library's StringUtils methods (org.apache.commons.lang3). */
public class HRStringUtils extends org.apache.commons.lang3.StringUtils {
}
