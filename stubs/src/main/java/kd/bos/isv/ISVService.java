// Stand-in for the host platform.
package kd.bos.isv;

public interface ISVService {
}
