// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

/** The library's HDTCArrayUtils methods (org.apache.commons.lang3). */
public class HDTCArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
