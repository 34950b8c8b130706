package kd.hdtc.hrbm.business.domain.model.entity;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.bean.BizObjBean;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 业务对象
 */
public interface IBizObjEntityService extends IBaseEntityService {

    /**
     * 根据Id批量获取业务对象
     *
     * @return map<业务对象Id, 业务对象对象>
     */
    Map<Long, DynamicObject> queryBizObjById(Collection<Long> bizObjIds);

    /**
     * 批量查询业务对象Entry
     *
     * @return map<业务对象Id, 业务对象Entry Bean>
     */
    Map<Long, BizObjBean> queryBizObjEntryById(Collection<Long> bizObjIds);

}
