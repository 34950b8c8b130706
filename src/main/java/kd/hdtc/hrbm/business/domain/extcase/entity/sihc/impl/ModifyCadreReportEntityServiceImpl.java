/*
 * Data-layer service bound to entity hrbm_modcadrereport that loads one record by primary key with
 * only its bizmodel field and the snapprop field of its entryentity_snap rows.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.sihc.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.extcase.entity.sihc.IModifyCadreReportEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * hrbm_modcadrereport 数据层实现
 *
 */
public class ModifyCadreReportEntityServiceImpl extends AbstractBaseEntityService implements
    IModifyCadreReportEntityService {
    public ModifyCadreReportEntityServiceImpl() {
        super("hrbm_modcadrereport");
    }

    @Override
    public DynamicObject getModifyCadreReportById(Object pk) {
        return queryOne("bizmodel,entryentity_snap.snapprop", pk);
    }
}
