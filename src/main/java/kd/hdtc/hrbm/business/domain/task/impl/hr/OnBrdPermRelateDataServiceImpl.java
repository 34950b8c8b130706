/*
 * Builds the permission-relation records for the generated pages and hands them to
 * CommonPermRelateDataServiceImpl, which turns them into data entities. Entity numbers are read
 * from TaskRunContext, under showEntityNumber and under the same keys that the metadata services
 * here return from getAddContextKey.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.bo.PermRelateBo;
import kd.hdtc.hrbm.business.domain.task.bo.PermRelateEntryBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.impl.CommonPermRelateDataServiceImpl;

public class OnBrdPermRelateDataServiceImpl extends CommonPermRelateDataServiceImpl {

    @Override
    protected List<DynamicObject> getDataEntityList() {
        return getDataEntityList(buildPermRelateBo());
    }

    private List<PermRelateBo> buildPermRelateBo() {
        String showType = getRunParamStrByKey("showtype");
        String showEntityNumber = (String)TaskRunContext.get().getContextValue("showEntityNumber");
        String editEntityNumber = (String)TaskRunContext.get().getContextValue("editEntityNumber");
        List<PermRelateBo> list = Lists.newArrayListWithCapacity(5);
        list.add(buildPermRelate("QXX0196", editEntityNumber));
        // A "card" showtype gives four records, with QXX0001 linked to both the edit and show
        // entities. Any other value, null included, gives two.
        if ("card".equals(showType)) {
            list.add(buildPermRelate("QXX0001", editEntityNumber, showEntityNumber));
            list.add(buildPermRelate("QXX0004", showEntityNumber));
            list.add(buildPermRelate("QXX0003", showEntityNumber));
        } else {
            list.add(buildPermRelate("QXX0001", editEntityNumber));
        }
        return list;
    }

    /**
     * Each relate number becomes one entry that shares the item id and the fixed identifier. Every
     * record is owned by the view entity number taken from the context.
     */
    private PermRelateBo buildPermRelate(String permItemId, String... relateEntityNumber) {
        List<PermRelateEntryBo> entryList = Lists.newArrayListWithCapacity(relateEntityNumber.length);
        for (String relate : relateEntityNumber) {
            entryList.add(new PermRelateEntryBo(relate, "1WXB5G9/BL46", permItemId));
        }
        return new PermRelateBo((String)TaskRunContext.get().getContextValue("viewEntityNumber"), "1WXB5G9/BL46",
            permItemId, entryList);
    }
}
