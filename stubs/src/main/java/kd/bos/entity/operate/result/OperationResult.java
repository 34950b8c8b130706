// Stand-in for the host platform.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

/** The outcome of an operation: the ids it handled and the errors of those it could not. */
public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public void addSuccessPkId(Object pk) {
        successPkIds.add(pk);
    }

    public void addError(String message) {
        errors.add(() -> message);
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public ValidateResultCollection getValidateResult() {
        return new ValidateResultCollection(errors);
    }

    /** The errors' messages joined, or "" when there are none. */
    public String getMessage() {
        StringBuilder text = new StringBuilder();
        errors.forEach(error -> text.append(text.length() == 0 ? "" : "; ").append(error.getMessage()));
        return text.toString();
    }
}
