/*
 * Opens the standard list lookup over property records so the user can pick properties of the
 * current entity's sub logic entity. The button shows only when a sub logic entity is set. The
 * list is narrowed to that entity's active, undeleted properties of type 10, without those already
 * imported in the entry rows, plus extra filters from the filter factory. The chosen rows come
 * back on close and become one callback holding their ids.
 */
package kd.hdtc.hrbm.business.domain.model.bo.other;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.PropUtils;
import kd.hdtc.hrbm.business.domain.model.factory.OtherPropFilterBoFactory;
import kd.hdtc.hrbm.common.pojo.FromOtherCallback;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 普通型
 */
public class NormalFromOtherPageOpenBo extends AbstractFromOtherPageOpenBo {

    private static final Log LOG = LogFactory.getLog(NormalFromOtherPageOpenBo.class);

    public NormalFromOtherPageOpenBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        super(logicEntityPageSourceParam);
    }

    /**
     * 是否显示按钮
     *
     * @return true-是，false-否
     */
    @Override
    public boolean isShowBtn() {
        // A zero id means no sub logic entity is chosen, so the lookup would have no entity to
        // filter on and the button is hidden.
        return logicEntityPageSourceParam.getDataModel().getDataEntity().getLong("sublogicentity.id") != 0L;
    }

    /**
     * 列表form显示参数
     *
     * @return 列表form显示参数
     */
    @Override
    public FormShowParameter getFormShowParameter(IFormPlugin formPlugin) {
        final ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setFormId("bos_listf7");
        listShowParameter.setBillFormId("hrbm_prop");
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("1000px");
        cssValue.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(cssValue);
        listShowParameter.setLookUp(true);
        listShowParameter.setShowTitle(false);
        List<QFilter> filterList = listShowParameter.getListFilterParameter().getQFilters();

        this.addPropFilter(filterList);

        // The closing lookup raises the callback on the given plugin with action id
        // fromotherentity.
        listShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "fromotherentity"));
        return listShowParameter;
    }

    private void addPropFilter(List<QFilter> filterList) {
        DynamicObject entityDy = logicEntityPageSourceParam.getDataModel()
                .getDataEntity(true);
        // For example, if sublogicentity.id is 42, only properties whose logicentity is 42 are
        // kept, the row named ID is dropped, and only cusstatus 1 rows that are not deleted
        // remain.
        filterList.add(new QFilter("logicentity", "=", entityDy.getLong("sublogicentity.id")));
        filterList.add(new QFilter("proptype", "=", "10"));
        filterList.add(new QFilter("name", "!=", "ID"));
        filterList.add(new QFilter("cusstatus", "=", "1"));
        filterList.add(new QFilter("deleted", "=", Boolean.FALSE));
        filterList.add(PropUtils.getNoAttAndPropFieldFilter());
        filterList.addAll(getOtherQFilter());

        // 排除分录中已引入的属性
        DynamicObjectCollection col = entityDy.getDynamicObjectCollection("entryentity");
        // Duplicates collapse in the set, so rows holding 5, 5 and 7 give {5, 7}.
        Set<Long> idSet = col.stream().map(dy -> dy.getLong("otherImportProp")).collect(Collectors.toSet());

        // The not in filter is added only when the set has ids, so an entity with no entry rows
        // gets no id filter at all.
        if (!CollectionUtils.isEmpty(idSet)) {
            filterList.add(new QFilter("id", "not in", idSet));
        }
    }

    private List<QFilter> getOtherQFilter() {
        // Which extra filters apply depends on the page source, as chosen by the factory.
        return OtherPropFilterBoFactory.generate(logicEntityPageSourceParam).getOtherQFilerList();
    }

    /**
     * 关闭回调的处理
     *
     * @return 回调中的值
     */
    @Override
    public List<FromOtherCallback> callbackHandle(ClosedCallBackEvent closedCallBackEvent) {
        // The return data is the lookup's selected rows, and a null or empty selection yields an
        // empty list rather than a callback with no ids.
        ListSelectedRowCollection selectRowColl = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (CollectionUtils.isEmpty(selectRowColl)) {
            return Lists.newArrayList();
        }
        // Keys are read through toString and then parsed, so a key of 1001 becomes Long 1001, and
        // a non-numeric key would throw NumberFormatException.
        List<Long> idList = selectRowColl.stream().map(row -> Long.valueOf(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // A single callback with a null first argument carries all chosen ids in selection order.
        return Lists.newArrayList(new FromOtherCallback(null, idList));
    }


}
