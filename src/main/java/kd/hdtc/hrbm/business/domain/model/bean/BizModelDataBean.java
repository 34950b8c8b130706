/*
 * Holds one business-model record as a platform DynamicObject together with its BizModelTypeEnum
 * type. It can point to a parent bean of the same kind, so records can be chained upward. Type and
 * record are set only through the constructor, and only the parent link can change afterwards.
 */
package kd.hdtc.hrbm.business.domain.model.bean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/**
 * 业务模型数据封装
 * 包含数据模型类型和业务模型
 */
public class BizModelDataBean {

    /**
     * 业务模型类型
     */
    private BizModelTypeEnum bizModelType;

    /**
     * 业务模型dy
     */
    private DynamicObject bizModel;

    /**
     * 父级业务模型
     */
    private BizModelDataBean parentBean;

    public BizModelDataBean(BizModelTypeEnum bizModelType, DynamicObject bizModel) {
        this.bizModelType = bizModelType;
        this.bizModel = bizModel;
    }

    public BizModelTypeEnum getBizModelType() {
        return bizModelType;
    }

    public DynamicObject getBizModel() {
        return bizModel;
    }

    public BizModelDataBean getParentBean() {
        return parentBean;
    }

    public void setParentBean(BizModelDataBean parentBean) {
        this.parentBean = parentBean;
    }
}
