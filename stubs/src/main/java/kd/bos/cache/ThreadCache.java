// Stand-in for the host platform.
package kd.bos.cache;

public class ThreadCache {
}
