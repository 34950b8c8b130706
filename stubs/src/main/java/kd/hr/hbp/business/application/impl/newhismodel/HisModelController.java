// Stand-in for the host platform.
package kd.hr.hbp.business.application.impl.newhismodel;

public class HisModelController {
}
