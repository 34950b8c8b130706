// Stand-in for the base module.
package kd.hdtc.hrdbs.business.servicehelper;

public class CacheServiceHelper {
}
