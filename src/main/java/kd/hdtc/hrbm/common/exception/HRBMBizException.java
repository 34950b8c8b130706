package kd.hdtc.hrbm.common.exception;

public class HRBMBizException {
}
