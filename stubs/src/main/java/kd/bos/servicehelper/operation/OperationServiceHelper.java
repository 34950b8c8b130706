// Stand-in for the host platform.
package kd.bos.servicehelper.operation;

import java.util.Collections;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;

/** Operations on records: "save" and "delete" act on the store; any other is refused. */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operation, String entityNumber, DynamicObject[] records,
        OperateOption option) {
        OperationResult result = new OperationResult();
        // Records go straight to the store and option is ignored; the platform's version runs the
        // entity's operation validators and plugins first.
        for (DynamicObject record : records) {
            try {
                if ("save".equals(operation)) {
                    result.addSuccessPkId(MemoryStore.save(record).getPkValue());
                } else if ("delete".equals(operation)) {
                    MemoryStore.delete(entityNumber, Collections.singleton(record.getPkValue()));
                    result.addSuccessPkId(record.getPkValue());
                } else {
                    result.addError("operation " + operation + " is not available on " + entityNumber);
                }
            } catch (RuntimeException e) {
                result.addError(String.valueOf(e.getMessage()));
            }
        }
        return result;
    }
}
