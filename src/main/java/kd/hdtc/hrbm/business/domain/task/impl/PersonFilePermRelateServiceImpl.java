/*
 * Builds permission-relation records for person file entities whose numbers earlier steps stored
 * in TaskRunContext. Up to three groups are produced, in this order. First, the management multi
 * entity is related to its dialog with the card permission list and flag "0". Second, the employee
 * single entity is related to the management single entity with FULL_PERM_ID_LIST and flag "1".
 * Third, the employee multi entity is related to its dialog and, when present, the management
 * multi entity and its dialog. A group is skipped when its main entity number is empty, and the
 * groups' records are concatenated into one list.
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
 * 档案实体权限关联服务
 */
public class PersonFilePermRelateServiceImpl extends PermRelateServiceImpl {
    /**
     * Permission ids granted only for the employee single entity relation; both multi-entity
     * relations use PersonFileToolConstants.CARD_PERM_ID_LIST instead.
     */
    private static final List<String> FULL_PERM_ID_LIST = Arrays.asList("QXX0001", "QXX0003");

    @Override
    protected List<DynamicObject> getDataEntityList() {
        List<DynamicObject> permRelateEntityList = new ArrayList<>(10);
        TaskRunContext taskRunContext = TaskRunContext.get();

        String mgmtMultiEntityNumber = (String) taskRunContext.getContextValue("mgmtMultiEntityNumber");
        if (HRStringUtils.isNotEmpty(mgmtMultiEntityNumber)) {
            // Only the main number is checked for emptiness; the dialog number is passed on as
            // read.
            String mgmtDialogEntityNumber =
                    (String) taskRunContext.getContextValue("mgmtDialogEntityNumber");
            permRelateEntityList.addAll(getDataEntityList(mgmtMultiEntityNumber, PersonFileToolConstants.CARD_PERM_ID_LIST,
                    Collections.singletonList(mgmtDialogEntityNumber), "0"));
        }

        String empSingleEntityNumber = (String) taskRunContext.getContextValue("empSingleEntityNumber");
        if (HRStringUtils.isNotEmpty(empSingleEntityNumber)) {
            String mSingleEntityNumber = (String) taskRunContext.getContextValue("mSingleEntityNumber");
            permRelateEntityList.addAll(getDataEntityList(empSingleEntityNumber, FULL_PERM_ID_LIST, Collections.singletonList(mSingleEntityNumber), "1"));
        }

        String empMultiEntityNumber = (String) taskRunContext.getContextValue("empMultiEntityNumber");
        if (HRStringUtils.isNotEmpty(empMultiEntityNumber)) {
            List<String> permRelateList = Lists.newArrayListWithCapacity(3);
            // The dialog number is always the first related entry for the employee multi entity.
            permRelateList.add(taskRunContext.getContextValue("empDialogEntityNumber"));
            String mMultiEntityNumber = (String) taskRunContext.getContextValue("mMultiEntityNumber");
            // mDialogEntityNumber is added only together with mMultiEntityNumber, so the related
            // list holds either one or three entries.
            if (HRStringUtils.isNotEmpty(mMultiEntityNumber)) {
                permRelateList.add(mMultiEntityNumber);
                permRelateList.add(taskRunContext.getContextValue("mDialogEntityNumber"));
            }
            permRelateEntityList.addAll(getDataEntityList(empMultiEntityNumber, PersonFileToolConstants.CARD_PERM_ID_LIST, permRelateList, "1"));
        }

        return permRelateEntityList;
    }
}
