/*
 * Opens the small hrbm_fromsingleperson modal for picking properties to import, and the button is
 * always shown. The form receives the ids already imported in the entry rows and the logic entity
 * of the first such row. On close, its propList result is wrapped in one untagged callback.
 */
package kd.hdtc.hrbm.business.domain.model.bo.other;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.hdtc.hrbm.common.pojo.FromOtherCallback;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 单个人员专用打开
 */
public class SinglePersonFromOtherPageBo extends AbstractFromOtherPageOpenBo {
    /**
     * This path leads from an entry row through its person imported property to that property's
     * logic entity id.
     */
    private static final String PROP_LOGIC_ENTITY_ID = "personimportprop.logicentity.id";
    /**
     * This is the picker's form id, and although it is named like the constant in the person ext
     * field class, its value differs.
     */
    private static final String HRBM_FROMPERSON = "hrbm_fromsingleperson";

    public SinglePersonFromOtherPageBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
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
        final BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId(HRBM_FROMPERSON);
        formShowParameter.setHasRight(true);
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("460px");
        cssValue.setHeight("300px");
        formShowParameter.getOpenStyle().setInlineStyleCss(cssValue);

        this.setCustomParam(formShowParameter);
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "fromotherentity"));
        return formShowParameter;
    }

    private void setCustomParam(FormShowParameter formShowParameter) {

        DynamicObjectCollection entryEntityCol = super.logicEntityPageSourceParam.getDataModel().getEntryEntity("entryentity");
        // 记录第一个已引入属性所属的逻辑实体
        String[] logicEntityIds = new String[1];
        // Rows with otherImportProp 0 are skipped, so rows holding 0, 8 and 8 give the set {8}.
        Set<Long> idSet = entryEntityCol.stream().filter(dy -> dy.getLong("otherImportProp") != 0L)
                .map(dy -> {
                    // Only the first kept row in stream order sets the id. Later rows are not
                    // compared, so rows from other logic entities still add their ids to the set.
                    if (logicEntityIds[0] == null) {
                        logicEntityIds[0] = dy.getString(PROP_LOGIC_ENTITY_ID);
                    }
                    return dy.getLong("otherImportProp");
                }).collect(Collectors.toSet());

        formShowParameter.setCustomParam("propList", idSet);
        // If no row has an imported property, logicentity is passed as null and propList as an
        // empty set.
        formShowParameter.setCustomParam("logicentity", logicEntityIds[0]);
    }

    /**
     * 关闭回调的处理
     *
     * @return 回调中的值
     */
    @Override
    public List<FromOtherCallback> callbackHandle(ClosedCallBackEvent closedCallBackEvent) {
        List<FromOtherCallback> fromOtherCallbackList = Lists.newArrayList();
        // The unchecked cast expects a map of string keys to id lists, and any other return type
        // throws ClassCastException.
        Map<String, List<Long>> returnMap = (Map<String, List<Long>>) closedCallBackEvent.getReturnData();
        if (CollectionUtils.isEmpty(returnMap)) {
            return fromOtherCallbackList;
        }
        // Only the propList key is read, and any other keys in the map are ignored.
        List<Long> propIdList = returnMap.get("propList");
        if (CollectionUtils.isEmpty(propIdList)) {
            return fromOtherCallbackList;
        }
        // The null first argument leaves the callback untagged, unlike the callbacks tagged 1 and
        // 2 built by the person ext field picker.
        fromOtherCallbackList.add(new FromOtherCallback(null, propIdList));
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
