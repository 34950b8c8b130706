// Stand-in for the host platform.
package kd.bos.servicehelper.operation;

public class OperationServiceHelper {
}
