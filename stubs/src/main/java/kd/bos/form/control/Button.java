// Stand-in for the host platform.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

/** A button: a click runs the listeners registered on it, in order. */
public class Button extends Control {
    private final List<Runnable> clickListeners = new ArrayList<>();

    public Button(String key) {
        super(key);
    }

    public void addClickListener(Runnable listener) {
        clickListeners.add(listener);
    }

    public void click() {
        clickListeners.forEach(Runnable::run);
    }
}
