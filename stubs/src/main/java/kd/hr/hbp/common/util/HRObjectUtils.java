// Stand-in for the host platform.
package kd.hr.hbp.common.util;

public class HRObjectUtils {
}
