package kd.hdtc.hrbm.business.domain.extcase.bo;

public class QueryEntityBo {
}
