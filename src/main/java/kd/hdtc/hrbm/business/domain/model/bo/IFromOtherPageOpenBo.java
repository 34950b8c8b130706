/*
 * Contract for opening a page from another entity: whether to show the trigger button and under
 * what label, how to build the FormShowParameter from the calling plugin, and how to turn the
 * closed-page callback into FromOtherCallback entries.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.hdtc.hrbm.common.pojo.FromOtherCallback;

public interface IFromOtherPageOpenBo {

    /**
     * 是否显示按钮
     * @return 是否显示按钮
     */
    boolean isShowBtn();


    /**
     * 拼装页面打开参数
     *
     * @param formPlugin
     */
    FormShowParameter getFormShowParameter(IFormPlugin formPlugin);

    /**
     * 获取显示按钮名称
     * @return 显示按钮名称
     */
    String getShowBtnName();


    /**
     * 页面关闭回调处理，包含封装逻辑实体、数据模型等信息
     *
     * @param closedCallBackEvent 页面关闭回调
     */
    List<FromOtherCallback> callbackHandle(ClosedCallBackEvent closedCallBackEvent);


    /**
     * Defaults to false, so an implementation shows no list relation-property row unless it
     * overrides this.
     */
    default boolean isShowListRelPropRow() {
        return false;
    }
}
