/*
 * Offers small helpers for entity data: mapping a single-line flag to a view type code, saving
 * dynamic objects through the platform "save" operation, building an empty object with only its
 * id, and computing the next sequence number of a collection. save reports failure messages into
 * the caller's OperateResultBo through getErrorMsg and returns the primary keys of saved objects.
 */
package kd.hdtc.hrbm.business.common.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrbm.business.domain.task.bo.OperateResultBo;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 实体类型辅助类
 * 
 */
public class MetaFieldTypeUtils {

    /**
     * Only the exact string "false" gives "2"; null or any other value gives "1".
     */
    public static String getViewType(String isSingleLineTable) {
        if ("false".equals(isSingleLineTable)) {
            // 多例
            return "2";
        } else {
            // 单例
            return "1";
        }
    }

    /**
     * Joins every error or validation message with a trailing semicolon, e.g. "a;b;"; returns null
     * when the operation succeeded or lists no messages.
     */
    private static String getErrorMsg(OperationResult operationResult) {
        if (operationResult == null || operationResult.isSuccess()) {
            return null;
        }
        List<IOperateInfo> list = operationResult.getAllErrorOrValidateInfo();
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        list.forEach(e -> {
            sb.append(e.getMessage()).append(";");
        });
        return sb.toString();
    }

    /**
     * Returns the saved primary keys, or an empty list when nothing was passed or the save failed.
     */
    public static List<Object> save(DynamicObject[] dys, OperateResultBo operateResultBo) {
        List<Object> pkList = Collections.emptyList();
        if (dys == null || dys.length == 0) {
            return pkList;
        }
        OperateOption option = OperateOption.create();
        // Sets the "ishasright" option variable to "true" for this save call.
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        // All objects are saved under the entity type of the first element.
        String entityNumber = dys[0].getDataEntityType().getName();
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", entityNumber, dys, option);
        if (operationResult != null && operationResult.isSuccess()) {
            pkList = operationResult.getSuccessPkIds();
        }

        String errorMsg = getErrorMsg(operationResult);
        if (!StringUtils.isEmpty(errorMsg)) {
            operateResultBo.error(errorMsg);
        }
       return pkList;
    }

    public static DynamicObject buildDy(String entityNumber, Object id) {
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
        dynamicObject.set("id", id);
        return dynamicObject;
    }


    /**
     * Returns one more than the highest "seq" in the collection, capped at PROP_MAX_INDEX; an
     * empty collection gives 1, and seqs 3 and 7 give 8.
     */
    public static int getSeq(DynamicObjectCollection col) {
        int seq = 1;
        if (col.size() > 0) {
            Optional<DynamicObject> maxSeqOp = col.stream().max(Comparator.comparingInt(dy -> dy.getInt("seq")));
            seq = maxSeqOp.get().getInt("seq") + 1;
            if (seq > HRBMAppConstants.PROP_MAX_INDEX) {
                seq = HRBMAppConstants.PROP_MAX_INDEX;
            }
        }
        return seq;
    }
}
