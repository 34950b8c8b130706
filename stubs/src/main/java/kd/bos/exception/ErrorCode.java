// Stand-in for the host platform.
package kd.bos.exception;

/** An error's code and its message (a format for the exception's arguments). */
public class ErrorCode {
    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
