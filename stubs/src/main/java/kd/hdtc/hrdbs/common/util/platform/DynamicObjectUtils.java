// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util.platform;

public class DynamicObjectUtils {
}
