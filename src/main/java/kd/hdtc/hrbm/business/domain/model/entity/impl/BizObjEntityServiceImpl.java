/*
 * Loads business objects by id and turns them into beans. queryBizObjById filters rows by the
 * given ids together with QFilterConstants.Q_ENABLE and keys them by id. queryBizObjEntryById
 * builds on it, copying name and number and, where present, the linked app and its cloud into a
 * BizObjBean. Empty input or no matching rows gives an empty map, and ids the filters exclude are
 * simply missing from the result.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.bean.BizObjBean;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

public class BizObjEntityServiceImpl extends AbstractBaseEntityService implements IBizObjEntityService {

    private static final Log LOG = LogFactory.getLog(BizObjEntityServiceImpl.class);

    /**
     * The app and app.cloud fields are selected so the bean builder can read the app and cloud
     * values.
     */
    private static final String SELECT_PROPERTIES = "id,name,number,app,app.cloud,type,sortnumber,isbearaddobj";

    public BizObjEntityServiceImpl() {
        super("hrbm_bizobj");
    }

    @Override
    public Map<Long, DynamicObject> queryBizObjById(final Collection<Long> bizObjIds) {
        if (CollectionUtils.isEmpty(bizObjIds)) {
            return new HashMap<>();
        }
        // Despite its name, this filter matches id against the given collection.
        final QFilter numberFilter = new QFilter("id", "in", bizObjIds);
        final DynamicObject[] dynamicObjects = query(SELECT_PROPERTIES,
                new QFilter[]{QFilterConstants.Q_ENABLE, numberFilter});
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Collectors.toMap throws IllegalStateException if two rows share an id.
        return Stream.of(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }

    @Override
    public Map<Long, BizObjBean> queryBizObjEntryById(final Collection<Long> bizObjIds) {
        final Map<Long, DynamicObject> bizObjIdAndBizObjMap = queryBizObjById(bizObjIds);
        // Sized to the number of objects found, since each one yields exactly one bean.
        final Map<Long, BizObjBean> bizObjIdAndBizEntryMap = Maps.newHashMapWithExpectedSize(bizObjIdAndBizObjMap.size());
        bizObjIdAndBizObjMap.forEach((bizObjId, bizObj) -> {
            BizObjBean bizObjBean = new BizObjBean();
            bizObjBean.setName(bizObj.getString("name"));
            bizObjBean.setNumber(bizObj.getString("number"));
            final DynamicObject app = bizObj.getDynamicObject("app");
            // App and cloud are both optional. With no app, the bean holds only name and number;
            // with an app but no cloud, only the cloud fields stay unset.
            if (app != null) {
                bizObjBean.setAppId(app.getLong("id"));
                bizObjBean.setAppName(app.getString("name"));
                bizObjBean.setAppNumber(app.getString("number"));
                final DynamicObject cloud = app.getDynamicObject("cloud");
                if (cloud != null) {
                    bizObjBean.setCloudId(cloud.getLong("id"));
                    bizObjBean.setCloudName(cloud.getString("name"));
                    bizObjBean.setCloudNumber(cloud.getString("number"));
                }
            }
            bizObjIdAndBizEntryMap.put(bizObjId, bizObjBean);
        });
        return bizObjIdAndBizEntryMap;
    }

}
