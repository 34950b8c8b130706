/*
 * Maintains entity cards, each a view record tied to a logic entity, and relation records linking
 * a logic entity to the entities whose cards it shows. saveEntityCardAndRelEntityCard creates a
 * card together with a self relation, and saveEntityRelCard adds further relations.
 * queryEntityCards follows the relations from one entity to the cards of its related entities, and
 * deleteByLogicEntityIds removes both kinds of record. Cards and relations are read and written
 * through the two entity services; logic entities are only read.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IEntityCardEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IEntityRelCardEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class EntityCardDomainServiceImpl implements IEntityCardDomainService {
    private final IEntityCardEntityService entityCardEntryService = ServiceFactory.getService(IEntityCardEntityService.class);
    private final IEntityRelCardEntityService entityRelCardEntityService = ServiceFactory.getService(IEntityRelCardEntityService.class);
    private final ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);

    /**
     * A relation row holds a logicentity and rellogicentity pair; queryEntityCards reads
     * rellogicentity.id from it.
     */
    private static final String LOGIC_REL_CARD_FIELDS = String.join(",", "logicentity", "rellogicentity");
    private static final String LOGIC_CARD_FIELDS = String.join(",", "metanumber", "logicentity", "number", "name", "description", "index");

    @Override
    public void saveEntityCardAndRelEntityCard(long logicEntityId, String metaNumber) {
        // Nothing is created when metaNumber is empty, the logic entity does not exist, or it
        // already has a card; in that last case the self relation is not added either.
        if (HRStringUtils.isEmpty(metaNumber)) {
            return;
        }
        DynamicObject logicEntityDy = logicEntityEntityService.queryOne("id,number,name", new QFilter[]{new QFilter("id", QCP.equals, logicEntityId)});
        if (HRObjectUtils.isEmpty(logicEntityDy)) {
            return;
        }

        QFilter logicEntityFilter = new QFilter("logicentity", QCP.equals, logicEntityId);
        DynamicObject entityCardDy = entityCardEntryService.queryOne(LOGIC_CARD_FIELDS, new QFilter[]{logicEntityFilter});
        if (!HRObjectUtils.isEmpty(entityCardDy)) {
            return;
        }

        // The new card copies number and name from the logic entity, builds its description from a
        // localized template with the name inserted, and starts at index 1.
        entityCardDy = entityCardEntryService.generateEmptyDynamicObject();
        entityCardDy.set("logicentity", logicEntityId);
        entityCardDy.set("metanumber", metaNumber);
        entityCardDy.set("number", logicEntityDy.getString("number"));
        String name = logicEntityDy.getString("name");
        entityCardDy.set("name", name);
        entityCardDy.set("description", String.format(ResManager.loadKDString("点击可快速调整%s视图", "EntityCardDomainServiceImpl_0", "hdtc-hrbm-business"), name));
        entityCardDy.set("index", 1);
        entityCardEntryService.save(entityCardDy);

        // The self relation makes the entity's own card part of what queryEntityCards returns for
        // that entity.
        entityRelCardEntityService.saveEntityRelCard(logicEntityId, logicEntityId);
    }

    @Override
    public void saveEntityRelCard(long logicEntityId, long relLogicEntityId) {
        // An existing logicentity and rellogicentity pair is left alone, so repeated calls add no
        // duplicate; a related id that ObjectUtils.isEmpty judges empty is also skipped.
        DynamicObject entityRelCardDy = entityRelCardEntityService.queryOne(LOGIC_REL_CARD_FIELDS, new QFilter[]{new QFilter("logicentity", QCP.equals, logicEntityId), new QFilter("rellogicentity", QCP.equals, relLogicEntityId)});
        if (!HRObjectUtils.isEmpty(entityRelCardDy)) {
            return;
        }
        if (ObjectUtils.isEmpty(relLogicEntityId)) {
            return;
        }
        entityRelCardEntityService.saveEntityRelCard(logicEntityId, relLogicEntityId);
    }

    @Override
    public DynamicObject[] queryEntityCards(long logicEntityId) {
        //查询关联实体
        DynamicObject[] relCards = entityRelCardEntityService.query(LOGIC_REL_CARD_FIELDS, new QFilter[]{new QFilter("logicentity", QCP.equals, logicEntityId)});
        // With no relation rows, no cards are returned, even if the entity has a card of its own.
        if (ArrayUtils.isEmpty(relCards)) {
            return new DynamicObject[0];
        }

        // E.g. relations (5,5) and (5,8) for entity 5 give the set {5, 8}, so the cards of 5 and 8
        // are returned in ascending index order.
        Set<Long> relLogicEntitySet = Arrays.stream(relCards).map(dynamicObject -> dynamicObject.getLong("rellogicentity.id")).collect(Collectors.toSet());
        //查询视图，排序
        return entityCardEntryService.query(LOGIC_CARD_FIELDS, new QFilter[]{new QFilter("logicentity", QCP.in, relLogicEntitySet)}, "index asc");
    }

    @Override
    public void deleteByLogicEntityIds(Set<Long> logicEntityIdSet) {
        // Both deletes filter on logicentity only, so relation rows where a listed id appears only
        // as rellogicentity are kept.
        entityCardEntryService.deleteByFilter(new QFilter("logicentity", QCP.in, logicEntityIdSet).toArray());

        entityRelCardEntityService.deleteByFilter(new QFilter("logicentity", QCP.in, logicEntityIdSet).toArray());
    }
}
