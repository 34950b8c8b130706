// Stand-in for the host platform.
package kd.bos.exception;

/** The platform's exception: a message, or an error code whose message is formatted with the arguments. */
public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args == null || args.length == 0 ? errorCode.getMessage() : String.format(errorCode.getMessage(), args), cause);
    }
}
