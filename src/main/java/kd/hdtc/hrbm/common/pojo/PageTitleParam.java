/*
 * Carries the form show parameter and the open type used to build a page title. The open type is
 * an untyped Object, so readers must cast or convert it.
 */
package kd.hdtc.hrbm.common.pojo;

import kd.bos.form.FormShowParameter;

/**
 * 页面标题入参
 */
public class PageTitleParam {

    private final FormShowParameter formShowParameter;
    private final Object openTypeObj;

    public PageTitleParam(FormShowParameter formShowParameter, Object openTypeObj) {
        this.formShowParameter = formShowParameter;
        this.openTypeObj = openTypeObj;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public Object getOpenTypeObj() {
        return openTypeObj;
    }
}
