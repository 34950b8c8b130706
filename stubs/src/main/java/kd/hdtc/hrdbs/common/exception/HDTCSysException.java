// Stand-in for the base module.
package kd.hdtc.hrdbs.common.exception;

public class HDTCSysException extends kd.bos.exception.KDException {
    public HDTCSysException(String message) {
        super(message);
    }
}
