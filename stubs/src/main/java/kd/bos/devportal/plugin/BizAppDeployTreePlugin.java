// Stand-in for the host platform.
package kd.bos.devportal.plugin;

public class BizAppDeployTreePlugin {
}
