// Stand-in for the host platform.
package kd.hr.hbp.common.util;

/** The library's ObjectUtils methods (org.apache.commons.lang3). */
public class HRObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
