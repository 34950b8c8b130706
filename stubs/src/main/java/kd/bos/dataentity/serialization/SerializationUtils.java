// Stand-in for the host platform.
package kd.bos.dataentity.serialization;

public class SerializationUtils {
}
