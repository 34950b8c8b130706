// Stand-in for the host platform.
package kd.bos.metadata.devportal;

public class AppMetadata {
}
