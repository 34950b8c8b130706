// Stand-in for the host platform.
package kd.hr.hbp.business.service.rp;

public class HRRelatePanelSetFactory {
}
