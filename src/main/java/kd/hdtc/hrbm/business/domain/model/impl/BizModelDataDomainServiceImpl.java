/*
 * Loads model records at four levels (cloud, app, business object and logic entity) and links each
 * record to its parent. A BizModelTypeEnum chooses which domain service answers a lookup, and the
 * result is wrapped in a BizModelDataBean together with its type. putParentBean walks upward from
 * logic entity to business object, then app, then cloud, reading each parent id from a fresh load
 * of the record, and can recurse to fill the whole chain. Null input or an unmatched type gives
 * null or leaves the bean unchanged instead of throwing.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IAppDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.ICloudDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/**
 * 模型服务领域服务实现
 */
public class BizModelDataDomainServiceImpl implements IBizModelDataDomainService {

    /**
     * The four services are resolved in the constructor, one for each level.
     */
    private final ICloudDomainService cloudDomainService;
    private final IAppDomainService appDomainService;
    private final IBizObjDomainService bizObjDomainService;
    private final ILogicEntityDomainService logicEntityDomainService;

    public BizModelDataDomainServiceImpl() {
        cloudDomainService = ServiceFactory.getService(ICloudDomainService.class);
        appDomainService = ServiceFactory.getService(IAppDomainService.class);
        bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);
        logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
    }

    @Override
    public BizModelDataBean getBizModelInfoById(BizModelTypeEnum bizModelType, Object id) {
        // A null type or id gives null without querying.
        if (bizModelType == null || id == null) {
            return null;
        }
        // Each branch wraps whatever the service returns, so the bean can hold a null record when
        // no row has the id.
        if (BizModelTypeEnum.CLOUD == bizModelType) {
            return new BizModelDataBean(bizModelType, cloudDomainService.getCloudInfoById(id));
        } else if (BizModelTypeEnum.APP == bizModelType) {
            return new BizModelDataBean(bizModelType, appDomainService.getAppInfoById(id));
        } else if (BizModelTypeEnum.BIZ_OBJ == bizModelType) {
            return new BizModelDataBean(bizModelType, bizObjDomainService.getBizObjInfoById(id));
        } else if (BizModelTypeEnum.LOGIC_ENTITY == bizModelType) {
            return new BizModelDataBean(bizModelType, logicEntityDomainService.getLogicEntityInfoById(id));
        }
        return null;
    }

    @Override
    public BizModelDataBean getValidBizModelInfoById(BizModelTypeEnum bizModelType, Object id) {
        if (bizModelType == null || id == null) {
            return null;
        }
        // Same dispatch as above, but each level's valid-only lookup is used.
        if (BizModelTypeEnum.CLOUD == bizModelType) {
            return new BizModelDataBean(bizModelType, cloudDomainService.getValidCloudInfoById(id));
        } else if (BizModelTypeEnum.APP == bizModelType) {
            return new BizModelDataBean(bizModelType, appDomainService.getValidAppInfoById(id));
        } else if (BizModelTypeEnum.BIZ_OBJ == bizModelType) {
            return new BizModelDataBean(bizModelType, bizObjDomainService.getValidBizObjInfoById(id));
        } else if (BizModelTypeEnum.LOGIC_ENTITY == bizModelType) {
            return new BizModelDataBean(bizModelType, logicEntityDomainService.getValidLogicEntityInfoById(id));
        }
        return null;
    }

    @Override
    public void putParentBean(BizModelDataBean bizModelDataBean, boolean isNeedAllLeve) {
        // Cloud is the top level and has no parent, so it returns here, as do beans that lack a
        // type or a record.
        if (bizModelDataBean == null || bizModelDataBean.getBizModelType() == null
            || bizModelDataBean.getBizModel() == null || bizModelDataBean.getBizModelType() == BizModelTypeEnum.CLOUD) {
            return;
        }
        BizModelTypeEnum bizModelType = bizModelDataBean.getBizModelType();
        // The parent type is the one whose level is one lower; if no type has that level, nothing
        // is set.
        BizModelTypeEnum parentTypeEnum = BizModelTypeEnum.getBizModelTypeByLevel(bizModelType.getLevel() - 1);
        if (parentTypeEnum == null) {
            return;
        }
        DynamicObject bizModel = bizModelDataBean.getBizModel();
        DynamicObject parenModel = null;
        if (bizModelType == BizModelTypeEnum.LOGIC_ENTITY) {
            // A logic entity record that already holds a loaded bizobj object is used directly,
            // without another query.
            parenModel = getBizOBjByBizModel(bizModel);
            if (parenModel == null) {
                // Otherwise the entity is reloaded by id, and a bizobj id of 0 is taken to mean it
                // has no parent.
                DynamicObject realModelData = logicEntityDomainService.getLogicEntityInfoById(bizModel.getLong("id"));
                if (realModelData != null && realModelData.getLong("bizobj.id") != 0L) {
                    parenModel = bizObjDomainService.getBizObjInfoById(realModelData.getLong("bizobj.id"));
                }
            }
        } else if (bizModelType == BizModelTypeEnum.BIZ_OBJ) {
            // Business objects and apps are reloaded by id and their parent id is read from that
            // record; an id of 0 means there is no parent.
            DynamicObject realModelData = bizObjDomainService.getBizObjInfoById(bizModel.getLong("id"));
            if (realModelData != null && realModelData.getLong("app.id") != 0L) {
                parenModel = appDomainService.getAppInfoById(realModelData.getLong("app.id"));
            }
        } else if (bizModelType == BizModelTypeEnum.APP) {
            DynamicObject realModelData = appDomainService.getAppInfoById(bizModel.getLong("id"));
            if (realModelData != null && realModelData.getLong("cloud.id") != 0L) {
                parenModel = cloudDomainService.getCloudInfoById(realModelData.getLong("cloud.id"));
            }
        }
        if (parenModel == null) {
            return;
        }
        BizModelDataBean parentBean = new BizModelDataBean(parentTypeEnum, parenModel);
        // With isNeedAllLeve, the parent is completed before it is attached. A logic entity
        // therefore gets its business object, app and cloud in turn, and the recursion stops at
        // the cloud or at the first parent that is missing.
        if (isNeedAllLeve) {
            putParentBean(parentBean, true);
        }
        // The bean passed in is changed in place; on any early return its parent is left
        // untouched.
        bizModelDataBean.setParentBean(parentBean);
    }

    private DynamicObject getBizOBjByBizModel(DynamicObject bizModel) {
        // Returns null when bizobj is absent or is not a loaded DynamicObject, for example when
        // only an id is stored.
        Object bizObj = bizModel.get("bizobj");
        if (bizObj instanceof DynamicObject) {
            return (DynamicObject)bizObj;
        }
        return null;
    }

}
