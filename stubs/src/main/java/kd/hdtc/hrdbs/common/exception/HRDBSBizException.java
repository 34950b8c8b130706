// Stand-in for the base module.
package kd.hdtc.hrdbs.common.exception;

import kd.bos.exception.ErrorCode;

public class HRDBSBizException extends HDTCBizException {
    public HRDBSBizException(String message) {
        super(message);
    }

    public HRDBSBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
