package kd.hdtc.hrbm.business.domain.task.bo;

public class MetadataDataResultBo {
}
