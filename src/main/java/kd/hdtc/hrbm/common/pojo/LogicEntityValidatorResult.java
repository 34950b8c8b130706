/*
 * Collects logic entity validation messages in the order they are added, each tagged with a level
 * string, the entity it concerns and its text.
 */
package kd.hdtc.hrbm.common.pojo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/**
 * 逻辑实体校验结果：按添加顺序保存的错误、警告和提示消息
 */
public class LogicEntityValidatorResult {

    /**
     * getMessages returns this list itself, so callers can change the collected messages.
     */
    private final List<Message> messages = new ArrayList<>();

    public void addErrorMessage(ExtendedDataEntity dataEntity, String content) {
        // The levels are the plain strings error, warning and info, so code that filters by level
        // must compare against these exact strings.
        messages.add(new Message("error", dataEntity, content));
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String content) {
        messages.add(new Message("warning", dataEntity, content));
    }

    public void addInfoMessage(ExtendedDataEntity dataEntity, String content) {
        messages.add(new Message("info", dataEntity, content));
    }

    public List<Message> getMessages() {
        return messages;
    }

    public static class Message {
        private final String level;
        private final ExtendedDataEntity dataEntity;
        private final String content;

        /**
         * The constructor is package-private, so outside this package messages can only be created
         * through the add methods.
         */
        Message(String level, ExtendedDataEntity dataEntity, String content) {
            this.level = level;
            this.dataEntity = dataEntity;
            this.content = content;
        }

        public String getLevel() {
            return level;
        }

        public ExtendedDataEntity getDataEntity() {
            return dataEntity;
        }

        public String getContent() {
            return content;
        }
    }
}
