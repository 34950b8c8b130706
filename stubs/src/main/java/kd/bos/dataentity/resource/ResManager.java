// Stand-in for the host platform.
package kd.bos.dataentity.resource;

public class ResManager {
}
