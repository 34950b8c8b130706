package kd.hdtc.hrbm.business.domain.extcase.bean;

public class SceneCardConfigBean {
}
