// Stand-in for the host platform.
package kd.bos.servicehelper.basedata;

import kd.bos.metadata.dao.MetadataDao;

public class BaseDataServiceHelper {
    /**
     * Whether the entity is base data under control (registered base data with a control strategy
     * field "ctrlstrategy").
     */
    public static boolean checkBaseDataCtrl(String entityNumber) {
        MetadataDao.Registered registered = MetadataDao.registered(entityNumber);
        return registered != null && "BaseFormModel".equals(registered.form.getModelType())
                && registered.type.getProperties().containsKey("ctrlstrategy");
    }
}
