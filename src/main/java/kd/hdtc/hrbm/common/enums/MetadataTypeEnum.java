/*
 * Single-constant enum used as the metadata type of a sync result.
 */
package kd.hdtc.hrbm.common.enums;

/**
 * 同步结果中的元数据类型
 */
public enum MetadataTypeEnum {
    APP
}
