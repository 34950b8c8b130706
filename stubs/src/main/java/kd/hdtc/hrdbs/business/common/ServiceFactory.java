// Stand-in for the base module.
package kd.hdtc.hrdbs.business.common;

public class ServiceFactory {
}
