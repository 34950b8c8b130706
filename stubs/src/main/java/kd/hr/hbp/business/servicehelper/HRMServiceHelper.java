// Stand-in for the host platform.
package kd.hr.hbp.business.servicehelper;

public class HRMServiceHelper {
}
