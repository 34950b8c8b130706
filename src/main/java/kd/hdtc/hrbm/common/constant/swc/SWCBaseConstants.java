package kd.hdtc.hrbm.common.constant.swc;

public class SWCBaseConstants {
}
