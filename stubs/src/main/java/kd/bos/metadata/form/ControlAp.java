// Stand-in for the host platform.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.AbstractElement;

/** A control of a form design: id, key, name, its type (e.g. "FieldAp", "AdvConAp"), parent and other design attributes. */
public class ControlAp<T> extends AbstractElement {
    private String type;
    private String parentId;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** Other design attributes by their design name (e.g. "Index", "ListFieldId", "Invisible"). */
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
