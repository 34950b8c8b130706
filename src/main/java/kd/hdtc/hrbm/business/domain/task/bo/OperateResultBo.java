/*
 * Collects the outcome of one operation: a success flag, the messages gathered along the way and a
 * DataResultBo for the data produced.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class OperateResultBo {

    private static final Log LOG = LogFactory.getLog(OperateResultBo.class);

    private boolean success = true;

    private List<String> messageList = Lists.newArrayList();


    private DataResultBo dataResultBo = new DataResultBo();

    public boolean isSuccess() {
        return success;
    }

    /**
     * Once any error is recorded the result stays failed, since nothing sets success back to true.
     */
    public void error(String message) {
        this.success = false;
        addMessage(message);
    }

    /**
     * Null or empty messages are dropped, so error(null) still marks failure without adding a
     * message line.
     */
    public void addMessage(String message) {
        if (StringUtils.isNotEmpty(message)) {
            this.messageList.add(message);
        }
    }

    public DataResultBo getDataResultBo() {
        return dataResultBo;
    }

    public List<String> getMessageList() {
        return messageList;
    }

    @Override
    public String toString() {
        return "OperateResultBo{" +
                "success=" + success +
                ", messageList=" + messageList +
                '}';
    }
}
