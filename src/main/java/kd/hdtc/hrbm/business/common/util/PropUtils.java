/*
 * Builds QFilter conditions on the "fieldtype" column: one that leaves out attachment-panel and
 * base-data-property field types, and one that keeps only the types shown as visible items in the
 * model's field type combo.
 */
package kd.hdtc.hrbm.business.common.util;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;

/**
 * 扩展字段工具类
 * 
 */
public class PropUtils {

    public static QFilter getNoAttAndPropFieldFilter() {
        return new QFilter("fieldtype", "not in", Arrays.asList(FieldTypeEnum.ATTACHMENTPANEL.getType(),
            FieldTypeEnum.BASEDATAPROPFIELD.getType()));
    }

    /**
     * If the model has no "fieldtype" combo property, the filter is built from an empty list.
     */
    public static QFilter getIncludeFieldTypeFilter(IDataModel model) {
        List<String> includeFieldTypeList = Lists.newArrayListWithExpectedSize(10);
        ComboProp comboProp = (ComboProp)model.getProperty("fieldtype");
        if (comboProp != null) {
            includeFieldTypeList = comboProp.getComboItems()
                .stream()
                .filter(ValueMapItem::isItemVisible)
                .map(ValueMapItem::getValue)
                .collect(Collectors.toList());
        }
        return new QFilter("fieldtype", "in", includeFieldTypeList);
    }
}
