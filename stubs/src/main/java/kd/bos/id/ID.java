// Stand-in for the host platform.
package kd.bos.id;

public interface ID {
}
