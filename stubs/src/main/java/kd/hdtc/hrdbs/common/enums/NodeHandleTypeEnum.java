// Stand-in for the base module.
package kd.hdtc.hrdbs.common.enums;

/** How a field param is applied to existing metadata: UPDATE merges it into the field of that number (without one it is added). */
public enum NodeHandleTypeEnum {
    UPDATE
}
