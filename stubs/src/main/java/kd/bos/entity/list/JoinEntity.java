// Stand-in for the host platform.
package kd.bos.entity.list;

public class JoinEntity {
}
