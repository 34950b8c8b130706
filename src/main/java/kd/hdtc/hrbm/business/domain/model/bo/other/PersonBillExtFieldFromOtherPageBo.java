/*
 * Opens the hrbm_fromperson form as a modal so the user can choose properties to import. The
 * button is always shown, and related property rows are also shown when adding from the list.
 * Before the form opens, the ids already imported in the entry rows are passed as the propList
 * custom parameter. On close, the returned map is split into at most two callbacks, tagged 1 for
 * beforePropList and 2 for afterPropList.
 */
package kd.hdtc.hrbm.business.domain.model.bo.other;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.common.pojo.FromOtherCallback;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 人员扩展信息打开
 */
public class PersonBillExtFieldFromOtherPageBo extends AbstractFromOtherPageOpenBo {
    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);
    private static final String HRBM_FROMPERSON = "hrbm_fromperson";

    public PersonBillExtFieldFromOtherPageBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        super(logicEntityPageSourceParam);
    }

    /**
     * 是否显示按钮
     *
     * @return 是
     */
    @Override
    public boolean isShowBtn() {
        return true;
    }

    /**
     * form显示参数
     *
     * @return form显示参数
     */
    @Override
    public FormShowParameter getFormShowParameter(IFormPlugin formPlugin) {
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId(HRBM_FROMPERSON);
        formShowParameter.setHasRight(true);
        this.setCustomParam(formShowParameter);
        // The action id fromotherentity is the one shared with the other pickers, so the same
        // plugin callback receives every close.
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "fromotherentity"));
        return formShowParameter;
    }

    private void setCustomParam(FormShowParameter formShowParameter) {

        DynamicObjectCollection entryEntityCol = super.logicEntityPageSourceParam.getDataModel().getEntryEntity("entryentity");

        // Rows whose otherImportProp is 0 have nothing imported and are skipped. Keys come from
        // epropkey, so two kept rows sharing an epropkey make toMap throw IllegalStateException.
        Map<String, Long> numberIdMap = entryEntityCol.stream().filter(dy -> dy.getLong("otherImportProp") != 0L)
                .collect(Collectors.toMap(dy -> dy.getString("epropkey"), dy -> dy.getLong("otherImportProp")));

        List<Long> propList = Lists.newArrayListWithCapacity(16);
        formShowParameter.setCustomParam("propList", propList);
        // Only the ids are sent and the epropkey keys are dropped, so rows {a:11, b:12} give
        // propList [11, 12] in the map's iteration order.
        propList.addAll(numberIdMap.values());
    }

    /**
     * 关闭回调的处理
     *
     * @return 回调中的值
     */
    @Override
    public List<FromOtherCallback> callbackHandle(ClosedCallBackEvent closedCallBackEvent) {
        // The unchecked cast expects the form to return a map of string keys to id lists, and any
        // other return type throws ClassCastException here.
        Map<String, List<Long>> returnMap = (Map<String, List<Long>>) closedCallBackEvent.getReturnData();
        List<FromOtherCallback> fromOtherCallbackList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(returnMap)) {
            return fromOtherCallbackList;
        }
        List<Long> beforePropList = returnMap.get("beforePropList");
        List<Long> afterPropList = returnMap.get("afterPropList");

        // When both lists are null or empty there is nothing to import, so the empty result
        // returns early.
        if (CollectionUtils.isEmpty(beforePropList) && CollectionUtils.isEmpty(afterPropList)) {
            return fromOtherCallbackList;
        }
        // Each non-empty list becomes its own callback, before first with tag 1 and then after
        // with tag 2. For example, before [3] with after empty gives one callback tagged 1.
        if (CollectionUtils.isNotEmpty(beforePropList)) {
            fromOtherCallbackList.add(new FromOtherCallback("1", beforePropList));
        }
        if (CollectionUtils.isNotEmpty(afterPropList)) {
            fromOtherCallbackList.add(new FromOtherCallback("2", afterPropList));
        }
        return fromOtherCallbackList;
    }

    /**
     * 列表新增时是否展示列表数据
     *
     * @return 是
     */
    @Override
    public boolean isShowListRelPropRow() {
        return true;
    }
}
