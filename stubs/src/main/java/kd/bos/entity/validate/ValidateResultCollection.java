// Stand-in for the host platform.
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

/** The errors an operation's checks found. */
public class ValidateResultCollection {
    private final List<IOperateInfo> errors;

    public ValidateResultCollection(List<IOperateInfo> errors) {
        this.errors = errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }
}
