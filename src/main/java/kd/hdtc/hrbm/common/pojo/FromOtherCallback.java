package kd.hdtc.hrbm.common.pojo;

public class FromOtherCallback {
}
