package kd.hdtc.hrbm.common.constant;

public class TempMappingConstants {
}
