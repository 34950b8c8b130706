// Stand-in for the base module.
package kd.hdtc.hrdbs.common.exception;

public class HDTCBizException extends kd.bos.exception.KDBizException {
}
