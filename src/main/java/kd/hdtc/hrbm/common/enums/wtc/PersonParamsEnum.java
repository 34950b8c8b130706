package kd.hdtc.hrbm.common.enums.wtc;

public enum PersonParamsEnum {
}
