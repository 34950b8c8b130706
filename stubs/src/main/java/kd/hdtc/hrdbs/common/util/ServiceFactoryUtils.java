// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

public class ServiceFactoryUtils {
}
