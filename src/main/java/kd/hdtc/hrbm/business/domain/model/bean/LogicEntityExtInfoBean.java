/*
 * Mutable carrier pairing one BizObjBean with the list of LogicEntityRelBean relation
 * configurations for a logical entity. Both fields stay null until their setters are called, and
 * the list is stored and returned as the same reference that was passed in.
 */
package kd.hdtc.hrbm.business.domain.model.bean;

import java.util.List;

/**
 * 逻辑实体扩展信息Bean
 */
public class LogicEntityExtInfoBean {

    /**
     * 业务对象信息
     */
    private BizObjBean bizObjBean;

    /**
     * 逻辑实体关联配置
     */
    private List<LogicEntityRelBean> logicEntityRelBeanList;

    public BizObjBean getBizObjBean() {
        return bizObjBean;
    }

    public void setBizObjBean(BizObjBean bizObjBean) {
        this.bizObjBean = bizObjBean;
    }

    public List<LogicEntityRelBean> getLogicEntityRelBeanList() {
        return logicEntityRelBeanList;
    }

    public void setLogicEntityRelBeanList(List<LogicEntityRelBean> logicEntityRelBeanList) {
        this.logicEntityRelBeanList = logicEntityRelBeanList;
    }
}
