package kd.hdtc.hrbm.common.constant.sihc;

public class SIHCAppRemConstants {
}
