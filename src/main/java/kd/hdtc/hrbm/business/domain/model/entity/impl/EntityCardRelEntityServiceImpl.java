/*
 * Stores a link between two logic entity ids in hrbm_entityrelcard. A row is created only when
 * both ids are set and the pair is not already stored. It checks for the pair with queryOne on
 * both columns, then fills a fresh object from generateEmptyDynamicObject and saves it.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.entity.IEntityRelCardEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class EntityCardRelEntityServiceImpl extends AbstractBaseEntityService implements IEntityRelCardEntityService {

    private static final Log LOG = LogFactory.getLog(EntityCardRelEntityServiceImpl.class);

    public EntityCardRelEntityServiceImpl() {
        super("hrbm_entityrelcard");
    }

    @Override
    public void saveEntityRelCard(long logicEntity, long relLogicEntity) {
        // When ObjectUtils reports either id as empty, the call only logs and returns, saving
        // nothing.
        if (ObjectUtils.isEmpty(logicEntity) || ObjectUtils.isEmpty(relLogicEntity)) {
            LOG.info("EntityCardRelEntityServiceImpl save is failure, logicentity");
            return;
        }
        // Existence is checked on the pair, so an entity can link to several others.
        DynamicObject entityRelCardDy = queryOne("id",
                new QFilter[] { new QFilter("logicentity", "=", logicEntity), new QFilter("rellogicentity", "=", relLogicEntity) });
        // Returning on a found row means calling again with the same pair adds no second row.
        if (!HRObjectUtils.isEmpty(entityRelCardDy)) {
            return;
        }
        entityRelCardDy = generateEmptyDynamicObject();
        entityRelCardDy.set("logicentity", logicEntity);
        entityRelCardDy.set("rellogicentity", relLogicEntity);
        save(entityRelCardDy);
    }
}
