// Stand-in for the host platform.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.MemoryDataModel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.cache.PageCache;

/**
 * A plain in-memory view. Client actions (tips, openUrl, close) are recorded in order and read
 * back by {@link #getActionResult()}. Controls are made on first request: the tree of the deploy
 * form ("treeviewap") is a {@link TreeView}, any other key a {@link Button}.
 */
public class MemoryFormView implements IFormView {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<Object> actions = new ArrayList<>();
    private FormShowParameter parameter;
    private IDataModel model;

    @Override
    public void initialize(FormShowParameter parameter) {
        this.parameter = parameter;
        this.model = new MemoryDataModel(parameter.getFormId());
    }

    @Override
    public void addService(Class<?> type, Object service) {
        services.put(type, service);
    }

    @Override
    public IPageCache getPageCache() {
        return (IPageCache) services.computeIfAbsent(IPageCache.class, type -> new PageCache(""));
    }

    @Override
    public IDataModel getModel() {
        if (model == null) {
            throw new IllegalStateException("the view is not initialized with a form");
        }
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> "treeviewap".equals(k) ? new TreeView(k) : new Button(k));
    }

    @Override
    public void showTipNotification(String message) {
        action("showTipNotification", message);
    }

    @Override
    public void openUrl(String url) {
        action("openUrl", url);
    }

    @Override
    public List<Object> getActionResult() {
        return actions;
    }

    @Override
    public void close() {
        action("close");
    }

    private void action(String name, Object... params) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("a", name);
        action.put("p", new ArrayList<>(Arrays.asList(params)));
        actions.add(action);
    }
}
