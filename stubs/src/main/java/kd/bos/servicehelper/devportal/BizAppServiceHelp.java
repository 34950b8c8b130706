// Stand-in for the host platform.
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {
}
