package kd.hdtc.hrbm.business.domain.task.impl.sihc.bo;

public class SnapReportFieldInfo {
}
