// Stand-in for the host platform.
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.MemoryStore;

/** App designs: an app's menus are the store's "bos_devportal_appmenu" records with its "bizappid". */
public class AppMetaServiceHelper {
    private static final String MENU = "bos_devportal_appmenu";

    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean reload) {
        AppMetadata app = new AppMetadata(appId);
        for (DynamicObject record : MemoryStore.all(MENU)) {
            if (appId != null && appId.equals(record.getString("bizappid"))) {
                AppMenuElement menu = new AppMenuElement();
                new ArrayList<>(record.getValues().keySet()).forEach(key -> menu.getValues().put(key, record.get(key)));
                menu.getValues().remove("bizappid");
                app.getAppMenus().add(menu);
            }
        }
        return app;
    }

    public static AppMenuElement CreateBlankAppMenuElement() {
        return new AppMenuElement();
    }

    /** Stores every menu of the app (new ones added, known ones by id replaced). */
    public static void save(AppMetadata app) {
        for (AppMenuElement menu : app.getAppMenus()) {
            DynamicObject record = new DynamicObject(MemoryStore.type(MENU));
            menu.getValues().forEach(record::set);
            record.set("bizappid", app.getId());
            MemoryStore.save(record);
        }
    }
}
