// Stand-in for the host platform.
package kd.bos.exception;

public class KDException extends RuntimeException {
}
