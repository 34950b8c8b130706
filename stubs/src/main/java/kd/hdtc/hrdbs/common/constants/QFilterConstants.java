// Stand-in for the base module.
package kd.hdtc.hrdbs.common.constants;

public class QFilterConstants {
}
