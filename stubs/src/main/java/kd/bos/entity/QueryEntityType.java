// Stand-in for the host platform.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {
}
