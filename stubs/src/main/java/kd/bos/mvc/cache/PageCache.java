// Stand-in for the host platform.
package kd.bos.mvc.cache;

public class PageCache {
}
