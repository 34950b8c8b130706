/*
 * Collects the outcome of a business-model operation. It starts as successful, and either error
 * overload sets success to false with no way to reset it. The error ID is recorded unless it is
 * null or 0, and the two-argument form also keeps a non-empty message.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import com.google.common.collect.Lists;

import java.util.List;

import kd.hr.hbp.common.util.HRStringUtils;

public class BizModelOperateResultBo {

    /**
     * 操作结果
     */
    private boolean success = true;

    private List<String> errorMessageList= Lists.newArrayList();

    private List<Long> errorIdList = Lists.newArrayList();

    public boolean isSuccess() {
        return success;
    }

    public void error(Long id, String message) {
        this.success = false;
        this.addErrorId(id);
        this.addMessage(message);
    }

    public List<Long> getErrorIdList() {
        return errorIdList;
    }

    public void error(Long id) {
        this.success = false;
        this.addErrorId(id);
    }

    public List<String> getErrorMessageList() {
        return errorMessageList;
    }

    private void addErrorId(Long id) {
        // An ID of 0 is treated the same as a missing ID and is not recorded.
        if(id == null || id == 0){
            return;
        }
        errorIdList.add(id);
    }

    private void addMessage(String message){
        if(HRStringUtils.isNotEmpty(message)) {
            errorMessageList.add(message);
        }
    }
}
