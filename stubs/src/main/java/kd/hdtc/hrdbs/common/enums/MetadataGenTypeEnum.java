// Stand-in for the base module.
package kd.hdtc.hrdbs.common.enums;

public enum MetadataGenTypeEnum {
}
