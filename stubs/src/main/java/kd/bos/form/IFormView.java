// Stand-in for the host platform.
package kd.bos.form;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;

/** A form instance: its model, controls, page cache, and the actions it sends to the client. */
public interface IFormView {
    void initialize(FormShowParameter parameter);

    void addService(Class<?> type, Object service);

    IPageCache getPageCache();

    IDataModel getModel();

    <T> T getControl(String key);

    void showTipNotification(String message);

    void openUrl(String url);

    /** The client actions so far, each a map: "a" the action name, "p" its parameter list. */
    List<Object> getActionResult();

    void close();
}
