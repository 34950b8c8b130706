// Stand-in for the base module.
package kd.hdtc.hrdbs.common.exception;

import kd.bos.exception.ErrorCode;

public class HDTCBizException extends kd.bos.exception.KDBizException {
    public HDTCBizException(String message) {
        super(message);
    }

    public HDTCBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
