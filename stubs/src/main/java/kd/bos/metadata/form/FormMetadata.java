// Stand-in for the host platform.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

/** The form design of one number: its entity, app, model type and controls. */
public class FormMetadata extends AbstractMetadata {
    private String entityId;
    private String bizappNumber;
    private String modelType;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getBizappNumber() {
        return bizappNumber;
    }

    public void setBizappNumber(String bizappNumber) {
        this.bizappNumber = bizappNumber;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
