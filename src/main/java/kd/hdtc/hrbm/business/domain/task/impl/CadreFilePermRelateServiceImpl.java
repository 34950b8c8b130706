/*
 * Collects permission relation rows for up to three cadre file views, each named by an entity
 * number in the task context. Each block runs only when its main entity number is set. It passes
 * that number, a list of permission ids, the related entity numbers and a flag to the inherited
 * overload, and appends the rows it returns.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.common.constant.PersonFileToolConstants;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 干部档案权限关联范围
 */
public class CadreFilePermRelateServiceImpl extends CadrePermRelateServiceImpl {

    /**
     * Permission ids used only for the single-view employee model.
     */
    private static final List<String> FULL_PERM_ID_LIST = Arrays.asList("QXX0001", "QXX0003");

    @SuppressWarnings("unchecked")
    @Override
    protected List<DynamicObject> getDataEntityList() {
        List<DynamicObject> permRelateEntityList = new ArrayList<>(10);

        TaskRunContext taskRunContext = TaskRunContext.get();

        // 干部档案多视图-干部模型
        String mgmtMultiEntityNumber = (String) taskRunContext.getContextValue("mgmtMultiEntityNumber");
        // The management multi-view block is linked only to its dialog entity and passes flag "0".
        if (HRStringUtils.isNotEmpty(mgmtMultiEntityNumber)) {
            String mgmtDialogEntityNumber = (String) taskRunContext.getContextValue("mgmtDialogEntityNumber");
            permRelateEntityList.addAll(getDataEntityList(mgmtMultiEntityNumber,
                    PersonFileToolConstants.CARD_PERM_ID_LIST, Collections.singletonList(mgmtDialogEntityNumber), "0"));
        }

        // 干部档案单视图-员工模型
        String empSingleEntityNumber = (String) taskRunContext.getContextValue("empSingleEntityNumber");
        if (HRStringUtils.isNotEmpty(empSingleEntityNumber)) {
            // Read without a check; Collections.singletonList accepts a null element.
            String mSingleEntityNumber = (String) taskRunContext.getContextValue("mSingleEntityNumber");
            permRelateEntityList.addAll(getDataEntityList(empSingleEntityNumber,
                    FULL_PERM_ID_LIST, Collections.singletonList(mSingleEntityNumber), "1"));
        }

        // 干部档案多视图-员工模型
        String empMultiEntityNumber = (String) taskRunContext.getContextValue("empMultiEntityNumber");
        if (HRStringUtils.isNotEmpty(empMultiEntityNumber)) {
            // Holds the employee dialog entity and, when a management multi-view entity is set,
            // that entity and its dialog.
            List<String> permRelateList = Lists.newArrayListWithCapacity(3);
            permRelateList.add((String) taskRunContext.getContextValue("empDialogEntityNumber"));
            String mMultiEntityNumber = (String) taskRunContext.getContextValue("mMultiEntityNumber");
            if (HRStringUtils.isNotEmpty(mMultiEntityNumber)) {
                permRelateList.add(mMultiEntityNumber);
                permRelateList.add((String) taskRunContext.getContextValue("mDialogEntityNumber"));
            }
            permRelateEntityList.addAll(getDataEntityList(empMultiEntityNumber,
                    PersonFileToolConstants.CARD_PERM_ID_LIST, permRelateList, "1"));
        }
        // Rows are in block order: management multi-view, employee single-view, employee
        // multi-view.
        return permRelateEntityList;
    }
}
