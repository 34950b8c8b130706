/*
 * Reads and maintains property-to-property relation records through IPropRelPropService. Relations
 * are looked up either by source property or by the logic entity the source property belongs to.
 * saveCopyProRel syncs the B1 relations implied by a property entry against a list of relations
 * already stored.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropRelPropService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

public class PropRelPropDomainServiceImpl implements IPropRelPropDomainService {
    IPropRelPropService propRelPropService = ServiceFactory.getService(IPropRelPropService.class);
    /**
     * 根据子字段id查询关系
     * @param id
     */
    @Override
    public DynamicObject[] getPropRelPropInfoBySourcePropId(Long id) {
        // Callers get an empty array rather than null when the query returns null.
        DynamicObject[] result = propRelPropService.query("id,targetprop,reltype",new QFilter("sourceprop","=",id).toArray());
        if(result==null){
            return new DynamicObject[0];
        }
        return result;
    }

    /**
     * 查询实体字段关联关系
     * @param logicEntityId
     */
    @Override
    public List<DynamicObject> getProRelByEntityIdAndRelType(Long logicEntityId, String relType) {
        QFilter qFilter = new QFilter("sourceprop.deleted", "=", Boolean.FALSE);
        return getProRel(logicEntityId, relType, qFilter);
    }

    /**
     * Selects relations whose source property belongs to logicEntityId, narrowed by relType when
     * non-null and by qFilter when given.
     */
    private List<DynamicObject> getProRel(Long logicEntityId, String relType, QFilter qFilter){
        QFilter mainFilter = new QFilter("sourceprop.logicentity.id", "=", logicEntityId);
        if (relType != null){
            mainFilter.and("reltype", "=", relType);
        }
        if (qFilter != null){
            mainFilter.and(qFilter);
        }
        return propRelPropService.queryOriginalList("id,sourceprop,sourceprop.propkey,sourceprop.deleted,targetprop,targetprop.logicentity,targetprop.logicentity.number,targetprop.propkey,reltype,targetprop.number",
                mainFilter.toArray());
    }

    /**
     * 保存或更新属性引用关系
     * @param propEntryEntity
     * @param oldRelList
     */
    @Override
    public void saveCopyProRel(DynamicObjectCollection propEntryEntity, List<DynamicObject> oldRelList){
        // Keyed by source property; Collectors.toMap throws IllegalStateException if two old
        // relations share a source property.
        Map<Long, DynamicObject> oldRelMap = oldRelList.stream().collect(Collectors.toMap(dy -> dy.getLong("sourceprop"), dy -> dy));

        // One B1 relation per entry row with a non-zero otherImportProp, pointing from the row's
        // id to that property.
        List<DynamicObject> relDyList = propEntryEntity.stream().filter(dy -> {
            return dy.getLong("otherImportProp") != 0;
        }).map(dy -> {
            DynamicObject relDy = propRelPropService.generateEmptyDynamicObject();
            relDy.set("sourceprop", dy.getLong("id"));
            relDy.set("reltype", "B1");
            relDy.set("targetprop", dy.getLong("otherImportProp"));
            return relDy;
        }).collect(Collectors.toList());

        Long currentId = RequestContext.get().getCurrUserId();
        // An unchanged relation is dropped, and its stored copy leaves oldRelMap so it survives. A
        // changed target is kept for saving while its old record stays in the map to be deleted. A
        // new relation gets the current user as creator.
        relDyList.removeIf(dy -> {
            Long sourceprop = dy.getLong("sourceprop");
            DynamicObject oldRelDy = oldRelMap.get(sourceprop);
            if (oldRelDy != null){
                if (oldRelDy.getLong("targetprop") == dy.getLong("targetprop")){
                    oldRelMap.remove(sourceprop);
                    return true;
                }
                return false;
            }else{
                dy.set("creator", currentId);
                return false;
            }

        });

        // 删除已变更或已清除的旧关系
        Set<Long> entryPropIds = propEntryEntity.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // Deletes leftover B1 relations of properties in the entry, whether their target changed
        // or otherImportProp was cleared to 0. Relations of other types or other properties are
        // kept.
        List<Object> staleIds = oldRelMap.values().stream()
                .filter(dy -> "B1".equals(dy.getString("reltype")) && entryPropIds.contains(dy.getLong("sourceprop")))
                .map(dy -> dy.get("id")).collect(Collectors.toList());
        if (!staleIds.isEmpty()){
            propRelPropService.delete(staleIds.toArray());
        }

        // 保存新的关系
        if (!CollectionUtils.isEmpty(relDyList)){
            // Saves only the relations that are new or changed.
            propRelPropService.save(relDyList.toArray(new DynamicObject[0]));
        }
    }
}
