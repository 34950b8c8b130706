package kd.hdtc.hrbm.common.enums.hr;

public enum HrPiPersonHisTypeEnum {
}
