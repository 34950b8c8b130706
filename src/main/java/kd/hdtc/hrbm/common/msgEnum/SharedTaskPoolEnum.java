package kd.hdtc.hrbm.common.msgEnum;

public enum SharedTaskPoolEnum {
}
