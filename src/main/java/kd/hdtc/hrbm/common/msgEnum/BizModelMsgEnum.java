package kd.hdtc.hrbm.common.msgEnum;

public enum BizModelMsgEnum {
}
