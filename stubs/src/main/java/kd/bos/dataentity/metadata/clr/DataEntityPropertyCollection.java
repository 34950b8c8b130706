// Stand-in for the host platform.
package kd.bos.dataentity.metadata.clr;

public class DataEntityPropertyCollection {
}
