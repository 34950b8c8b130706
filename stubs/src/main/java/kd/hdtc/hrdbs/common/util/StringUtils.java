// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

/** The library's StringUtils methods (org.apache.commons.lang3). */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
