/*
 * Checks ExceptionInterceptor by wrapping a Runnable, calling its run method reflectively through
 * intercept, and comparing what escapes.
 */
package kd.hdtc.hrbm.business.common.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.exception.ErrorCode;
import kd.hdtc.hrdbs.common.exception.HDTCSysException;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

/** The proxy of every service: business exceptions pass unchanged, anything else becomes the generic error. */
class ExceptionInterceptorTest {
    /**
     * Wraps the service, calls run with no arguments through intercept and returns whatever is
     * thrown; the test fails if nothing is thrown.
     */
    private static Throwable call(Runnable service) {
        ExceptionInterceptor interceptor = new ExceptionInterceptor(service);
        return assertThrows(Throwable.class,
            () -> interceptor.intercept(null, Runnable.class.getMethod("run"), new Object[0], null));
    }

    @Test
    void aBusinessExceptionWithACausePassesAndOthersBecomeTheGenericError() {
        HRDBSBizException failure = new HRDBSBizException(new IllegalStateException("disk full"),
            new ErrorCode("hrdbs.metadataGenError", "generation failed"));
        // The very same instance must come back, not a wrapper, even though it carries a cause.
        assertEquals(failure, call(() -> {
            throw failure;
        }));
        // For a plain runtime exception only the class is checked, so its message and cause are
        // not asserted.
        assertEquals(HDTCSysException.class, call(() -> {
            throw new IllegalStateException("disk full");
        }).getClass());
    }
}
