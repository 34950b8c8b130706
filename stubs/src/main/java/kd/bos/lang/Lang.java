// Stand-in for the host platform.
package kd.bos.lang;

public enum Lang {
}
