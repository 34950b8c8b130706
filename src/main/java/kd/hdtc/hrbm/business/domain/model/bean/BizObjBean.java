package kd.hdtc.hrbm.business.domain.model.bean;

public class BizObjBean {
}
