/*
 * Post-save hook for a logical entity; it takes nothing and returns nothing.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

public interface ILogicEntitySaveBizHandleBo {

    /**
     * 保存逻辑实体之后的业务处理
     */
    void handle();
}
