// Stand-in for the base module.
package kd.hdtc.hrdbs.common.enums;

/** A new entity (optionally from a parent template), an extension of the parent with new fields, or with new entries. */
public enum MetadataGenTypeEnum {
    NORMAL_METADATA, EXTEND_METADATA, EXTEND_ENTRY_METADATA
}
