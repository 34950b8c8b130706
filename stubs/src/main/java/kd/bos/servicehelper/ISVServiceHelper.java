// Stand-in for the host platform.
package kd.bos.servicehelper;

public interface ISVServiceHelper {
}
