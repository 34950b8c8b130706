package kd.hdtc.hrbm.business.common.util;

public class MultiLangEnumBridge {
}
