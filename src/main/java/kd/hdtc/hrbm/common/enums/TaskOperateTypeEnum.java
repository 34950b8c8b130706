package kd.hdtc.hrbm.common.enums;

public enum TaskOperateTypeEnum {
}
