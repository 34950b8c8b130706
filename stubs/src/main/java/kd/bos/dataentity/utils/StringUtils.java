// Stand-in for the host platform.
package kd.bos.dataentity.utils;

public class StringUtils {
}
