// Stand-in for the host platform.
package kd.bos.devportal.util;

public class DevportalUtil {
}
