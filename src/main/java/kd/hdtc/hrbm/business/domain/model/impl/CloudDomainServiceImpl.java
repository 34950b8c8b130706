/*
 * Reads one cloud record by id through the cloud entity service, either as stored or only when it
 * is enabled, with name, description, index and enable loaded.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ICloudDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ICloudEntityService;

public class CloudDomainServiceImpl implements ICloudDomainService {
    private final ICloudEntityService cloudEntityService = ServiceFactory.getService(ICloudEntityService.class);
    private static final String SELECT_COLS = "name,description,index,enable";

    @Override
    public DynamicObject getCloudInfoById(Object id) {
        return cloudEntityService.query(SELECT_COLS, id);
    }

    @Override
    public DynamicObject getValidCloudInfoById(Object id) {
        // The id and enable = 1 conditions are combined, so a disabled cloud is not returned.
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        qFilter.and("enable", QCP.equals, "1");
        return cloudEntityService.queryOne(SELECT_COLS, new QFilter[]{qFilter});
    }
}
