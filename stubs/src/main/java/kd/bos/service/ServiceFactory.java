// Stand-in for the host platform.
package kd.bos.service;

public class ServiceFactory {
}
