// Stand-in for the host platform.
package kd.bos.entity.devportal;

public class AppMenuElement {
}
