// Stand-in for the host platform.
package kd.bos.isv;

public interface ISVService {
    /** The current ISV: system property kd.isv (HostExample sets it from its data file), default "isv". */
    static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv", "isv"));
    }
}
