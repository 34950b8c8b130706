// Stand-in for the host platform.
package kd.bos.metadata.entity;

public class EntityMetadata {
}
