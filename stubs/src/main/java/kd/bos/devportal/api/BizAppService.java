// Stand-in for the host platform.
package kd.bos.devportal.api;

public class BizAppService {
}
