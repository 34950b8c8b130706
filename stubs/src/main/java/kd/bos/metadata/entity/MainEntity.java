// Stand-in for the host platform.
package kd.bos.metadata.entity;

public class MainEntity extends EntityItem<kd.bos.entity.MainEntityType> {
}
