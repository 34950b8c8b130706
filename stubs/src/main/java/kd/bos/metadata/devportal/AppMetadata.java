// Stand-in for the host platform.
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

/** The design of an app: its id and its menus. */
public class AppMetadata {
    private final String id;
    private final List<AppMenuElement> appMenus = new ArrayList<>();

    public AppMetadata(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }
}
