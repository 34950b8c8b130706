// Stand-in for the host platform.
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.MemoryStore;

/** App designs: an app's menus are the store's "bos_devportal_appmenu" records of its "app"; an extension app also has its master's. */
public class AppMetaServiceHelper {
    private static final String MENU = "bos_devportal_appmenu";

    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean reload) {
        AppMetadata app = new AppMetadata(appId);
        DynamicObject bizApp = appId == null ? null : MemoryStore.load("bos_devportal_bizapp", appId);
        String masterId = bizApp == null ? null : bizApp.getString("masterid");
        for (DynamicObject record : MemoryStore.all(MENU)) {
            String owner = record.getString("app");
            if (owner != null && (owner.equals(appId) || owner.equals(masterId))) {
                AppMenuElement menu = new AppMenuElement();
                new ArrayList<>(record.getValues().keySet()).forEach(key -> menu.getValues().put(key, record.get(key)));
                app.getAppMenus().add(menu);
            }
        }
        return app;
    }

    public static AppMenuElement CreateBlankAppMenuElement() {
        return new AppMenuElement();
    }

    /** Stores every menu of the app (new ones added, known ones by id replaced; a menu keeps the app it came from). */
    public static void save(AppMetadata app) {
        for (AppMenuElement menu : app.getAppMenus()) {
            DynamicObject record = new DynamicObject(MemoryStore.type(MENU));
            menu.getValues().forEach(record::set);
            if (!menu.getValues().containsKey("app")) {
                record.set("app", app.getId());
            }
            MemoryStore.save(record);
        }
    }
}
