/*
 * Reads app records through IAppEntityService. It offers lookups by id, one of them limited to
 * enabled apps, and lists of the enabled apps that belong to one or more clouds. The list methods
 * return a new empty list, never null, for null or empty input and for queries that find nothing.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IAppDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;

/**
 * App相关查询功能
 */
public class AppDomainServiceImpl implements IAppDomainService {

    /**
     * Resolved separately for each instance when it is created.
     */
    IAppEntityService appEntityService = ServiceFactory.getService(IAppEntityService.class);

    /**
     * App实体字段集合
     */
    private static final String SELECT_COLS = "id,name,appnumber,description,index,cloud,enable";

    @Override
    public DynamicObject getAppInfoById(Object id) {
        return appEntityService.query(SELECT_COLS, id);
    }

    @Override
    public DynamicObject getValidAppInfoById(Object id) {
        QFilter qFilter = new QFilter("id", "=", id);
        // Apps whose enable value is not "1" are excluded.
        qFilter.and("enable", "=", "1");
        return appEntityService.queryOne(SELECT_COLS, new QFilter[]{qFilter});
    }

    @Override
    public List<DynamicObject> getAppInfoListByCloudId(Long id) {
        if (id == null) {
            return new ArrayList<>();
        }
        // Delegates to the collection overload with a one-item list.
        return getAppInfoListByCloudId(Collections.singletonList(id));
    }

    @Override
    public List<DynamicObject> getAppInfoListByCloudId(Collection<Long> cloudIdList) {
        if (CollectionUtils.isEmpty(cloudIdList)) {
            return new ArrayList<>();
        }
        QFilter cloudFilter = new QFilter("cloud", "in", cloudIdList);
        DynamicObject[] appArr = appEntityService
            .query("id,name,number,index,appnumber,cloud", new QFilter[] {cloudFilter, QFilterConstants.Q_ENABLE});
        if (ObjectUtils.isEmpty(appArr)) {
            return new ArrayList<>();
        }
        // Converts the query result array into a list for callers.
        return ConvertUtils.toList(appArr);
    }

}
