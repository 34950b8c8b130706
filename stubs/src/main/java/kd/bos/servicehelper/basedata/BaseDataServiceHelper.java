// Stand-in for the host platform.
package kd.bos.servicehelper.basedata;

public class BaseDataServiceHelper {
}
