// Stand-in for the host platform.
package kd.bos.dlock;

public class DLock {
}
