// Stand-in for the host platform.
package kd.bos.entity.mulentities;

public class QuerySourceJoinRelation {
}
