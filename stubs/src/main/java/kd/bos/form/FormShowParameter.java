// Stand-in for the host platform.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** What form to show and how; {@link #createView()} gives an off-screen in-memory view of it. */
public class FormShowParameter {
    private String formId;
    private String appId;
    private boolean hasRight;
    private FormConfig formConfig;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setFormConfig(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public IFormView createView() {
        return new MemoryFormView();
    }
}
