// Stand-in for the host platform.
package kd.bos.entity.devportal;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/** A menu of an app; its settings are kept by key (the field names of its stored record). */
public class AppMenuElement {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> getValues() {
        return values;
    }

    public String getId() {
        return text("id");
    }

    public void setId(String id) {
        values.put("id", id);
    }

    public LocaleString getName() {
        Object name = values.get("name");
        return name instanceof Map ? LocaleString.fromMap(cast(name)) : new LocaleString(text("name"));
    }

    public void setName(LocaleString name) {
        values.put("name", name);
    }

    public String getNumber() {
        return text("number");
    }

    public void setNumber(String number) {
        values.put("number", number);
    }

    public String getFormId() {
        return text("formid");
    }

    public void setFormId(String formId) {
        values.put("formid", formId);
    }

    public void setFormNumber(String formNumber) {
        values.put("formnumber", formNumber);
    }

    public void setFormName(String formName) {
        values.put("formname", formName);
    }

    public String getParentId() {
        return text("parentid");
    }

    public void setParentId(String parentId) {
        values.put("parentid", parentId);
    }

    /** The order among the parent's children (0 when not set). */
    public Short getSeq() {
        Object seq = values.get("seq");
        return seq == null ? 0 : Short.valueOf(seq.toString());
    }

    public void setSeq(Short seq) {
        values.put("seq", seq);
    }

    public void setMenuType(String menuType) {
        values.put("menutype", menuType);
    }

    public void setVectorImage(String vectorImage) {
        values.put("vectorimage", vectorImage);
    }

    public void setIconShortcut(String iconShortcut) {
        values.put("iconshortcut", iconShortcut);
    }

    public void setDescription(LocaleString description) {
        values.put("description", description);
    }

    public void setOpenType(String openType) {
        values.put("opentype", openType);
    }

    public void setPermission(String permission) {
        values.put("permission", permission);
    }

    public void setVisible(String visible) {
        values.put("visible", visible);
    }

    public void setParameterType(String parameterType) {
        values.put("parametertype", parameterType);
    }

    public void setCaption(LocaleString caption) {
        values.put("caption", caption);
    }

    private String text(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> cast(Object map) {
        return (Map<String, String>) map;
    }
}
