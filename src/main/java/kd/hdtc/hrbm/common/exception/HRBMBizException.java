/*
 * Business exception of this module that carries only a message, passed straight to KDException.
 */
package kd.hdtc.hrbm.common.exception;

import kd.bos.exception.KDException;

/**
 * 业务建模业务异常，消息原样提示给用户
 */
public class HRBMBizException extends KDException {

    private static final long serialVersionUID = 1L;

    public HRBMBizException(String message) {
        super(message);
    }
}
